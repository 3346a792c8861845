/*
 * Turns parameter values into display text and builds unit labels from the descriptor. The HV
 * channel status parameter is decoded from a bit mask into one status word. Other Double values
 * are rescaled if needed and formatted by the descriptor, and remaining values are localized or
 * printed as they are; a unit tag follows in both cases. The unit tag is a metric prefix plus the
 * unit symbol. The prefix comes from the unit's power of ten plus the descriptor's scale offset.
 */
package it.caen.compass.controller;

import it.caen.compass.model.I18n;
import it.caen.compass.model.parameters.ParameterDescriptor;
import it.caen.compass.model.parameters.udm.UnitOfMeasure;

public class ParameterDescriptorController<T> {

    private final ParameterDescriptor<T> descriptor;

    public ParameterDescriptorController(ParameterDescriptor<T> parameter) {
        // Rejecting null here lets every method use descriptor without further checks.
        if (parameter == null) {
            throw new NullPointerException();
        }
        this.descriptor = parameter;
    }

    /**
     * Returns a user friendly text for the given value. For the HV channel
     * status the flags are translated into a status description, otherwise the
     * value is followed by its unit of measure.
     *
     * @param value the value to describe
     * @return the text to display
     */
    public String getText(Object value) {
        StringBuilder sb = new StringBuilder();
        // For the status parameter the value must be a Double. Flags are tested in a fixed
        // priority order and the first match is returned at once, so no unit tag is added.
        if (descriptor.getId().compareTo("SRV_PARAM_HVCH_STATUS") == 0) {
            // The fractional part is dropped before the flags are tested.
            int v = ((Double) value).intValue();

            if ((v & 0x800) > 0) {
                return I18n.getString("parameter.value.HV_STATUS_CALIBERR", "Calib. Err");
            }
            if ((v & 0x400) > 0) {
                return I18n.getString("parameter.value.HV_STATUS_INHIBIT", "Ext-Dis");
            }

            if ((v & 0x2) > 0) {
                return I18n.getString("parameter.value.HV_STATUS_RAMPUP", "Up");
            }

            // Ramp-down takes priority over the plain overcurrent flag. For example, v = 0x0C has
            // bits 0x4 and 0x8 set, so it gives "Ovc-Dwn" rather than "Ovc".
            if ((v & 0x4) > 0) {
                if ((v & 0x8) > 0) {
                    return I18n.getString("parameter.value.HV_STATUS_OVCDOWN", "Ovc-Dwn");
                }
                if ((v & 0x400) > 0) {
                    return I18n.getString("parameter.value.HV_STATUS_INHDOWN", "E-Dis-Dwn");
                }
                return I18n.getString("parameter.value.HV_STATUS_RAMPDOWN", "Down");
            }

            if ((v & 0x40) > 0) {
                return I18n.getString("parameter.value.HV_STATUS_HVMAX", "HVMax");
            }

            if ((v & 0x200) > 0) {
                return I18n.getString("parameter.value.HV_STATUS_OVERTEMP", "Temp Err.");
            }
            if ((v & 0x100) > 0) {
                return I18n.getString("parameter.value.HV_STATUS_WARNTEMP", "Temp Warn");
            }

            if ((v & 0x8) > 0) {
                return I18n.getString("parameter.value.HV_STATUS_OVC", "Ovc");
            }
            if ((v & 0x10) > 0) {
                return I18n.getString("parameter.value.HV_STATUS_OVV", "Ovv");
            }
            if ((v & 0x80) > 0) {
                return I18n.getString("parameter.value.HV_STATUS_IMAX", "IMax");
            }
            if ((v & 0x20) > 0) {
                return I18n.getString("parameter.value.HV_STATUS_UNV", "Unv");
            }
            if ((v & 0x1000) > 0) {
                return I18n.getString("parameter.value.HV_STATUS_RESET", "Resetting");
            }
            if ((v & 0x4000) > 0) {
                return I18n.getString("parameter.value.HV_STATUS_MAXPWR", "Pwr-Fail");
            }
            if ((v & 0x8000) > 0) {
                return I18n.getString("parameter.value.HV_STATUS_FANHIGH", "Fan-High");
            }
            if ((v & 0x2000) > 0) {
                return I18n.getString("parameter.value.HV_STATUS_SHUTDOWN", "Shutdown");
            }

            // The on flag is reached only when no higher-priority flag is set. For example, 0x41
            // returns "HVMax" at the 0x40 test.
            if ((v & 0x1) > 0) {
                return I18n.getString("parameter.value.HV_STATUS_ON", "On");
            }

            // Returned when none of the tested bits is set, including v = 0.
            return I18n.getString("parameter.value.HV_STATUS_OFF", "Off");
        } else {
            if (value instanceof Double) {
                Double d = (Double) value;
                //add support for different magnitudo of UDM
                if (descriptor.getUdm() != null && !descriptor.getUdm().isEmpty()) {
                    // valueOf throws IllegalArgumentException if the stored unit name is not a
                    // UnitOfMeasure constant.
                    UnitOfMeasure uom = UnitOfMeasure.valueOf(descriptor.getUdm());
                    switch (uom) {
                        // Only NANOS values are rescaled, by dividing by ten to the scale offset.
                        // For example, an offset of 3 turns 2000 into 2.0, and the matching prefix
                        // comes from getMagnitudoTag; other units pass through unchanged.
                        case NANOS:
                            int scaleOffset = descriptor.getScaleOffset();
                            d = (scaleOffset == 0 ? d : d / Math.pow(10, scaleOffset));
                            break;
                    }
                }
                // The number format is left to the descriptor.
                sb.append(descriptor.getNumericValue(d));
            } else {
                if (descriptor.isLocalized()) {
                    sb.append(descriptor.getLocalizedValue(value));
                } else {
                    sb.append(value);
                }
            }
        }
        //add udm if present
        String udm = getUdmTag();
        // A separating space is added only when there is a unit tag, so dimensionless or unitless
        // parameters show the bare value.
        if (udm == null || udm.isEmpty()) {
        } else {
            sb.append(' ').append(udm);
        }
        return sb.toString();
    }

    /**
     * Returns the relevant unit of measure using the appropriate magnitudo
     * prefix
     *
     * @return
     */
    public String getUdmTag() {
        String udm = descriptor.getUdm();
        if (udm == null || udm.isEmpty() || udm.equals(UnitOfMeasure.ADIMENSIONAL.name())) {
            return "";
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(getMagnitudoTag());
            UnitOfMeasure tmp = UnitOfMeasure.valueOf(udm);
            if (tmp == null) {
                sb.append(udm);
            } else {
                switch (tmp) {
                    // NANOS writes a bare "s" after the prefix instead of its own tag, so the
                    // prefix alone expresses the power of ten.
                    case NANOS: {
                        sb.append("s");
                        break;
                    }
                    default:
                        sb.append(tmp.getTag());
                }
            }
            return sb.toString();
        }
    }

    /**
     * Returns the a string describing the rough magnitudo (factor ten exponent)
     * of the UOM
     *
     * @return a magnitudo prefix (a, f, p, n, µ, m, K, M, G, T, P) or an empty string
     */
    public String getMagnitudoTag() {
        String udm = descriptor.getUdm();
        if (udm == null || udm.isEmpty() || udm.equals(UnitOfMeasure.ADIMENSIONAL.name())) {
            return "";
        } else {
            UnitOfMeasure tmp = UnitOfMeasure.valueOf(udm);
            if (tmp == null) {
                return "";
            }
            //obtain 10 factor of the unit of measure + local correction
            int s = tmp.getScale() + descriptor.getScaleOffset();
            //return an alphabet based on the power level
            if (s < -15) {
                return "a";
            } else if (s < -12) {
                return "f";
            } else if (s < -9) {
                return "p";
            } else if (s < -6) {
                return "n";
            } else if (s < -3) {
                return "\u00b5";
            } else if (s < 0) {
                return "m";
            } else if (s < 3) {
                return "";
            } else if (s < 6) {
                return "K";
            } else if (s < 9) {
                return "M";
            } else if (s < 12) {
                return "G";
            } else if (s < 15) {
                return "T";
            } else {
                return "P";
            }
        }
    }
}
