/*
 * Generates ParameterDescriptor instances with random content, one method per value type plus
 * create, which picks a type uniformly and delegates. Every descriptor gets a fresh UUID id and a
 * random category, level, unit of measure, software flag and visibility, drawn from one shared
 * SecureRandom. Only the DOUBLE variant sets numeric bounds, and only the TEXT variant supplies a
 * list of allowed values.
 */
package it.caen.compass.model.factories;

import it.caen.compass.model.parameters.ParameterCategory;
import it.caen.compass.model.parameters.ParameterDescriptor;
import it.caen.compass.model.parameters.ParameterLevel;
import it.caen.compass.model.parameters.ParameterType;
import it.caen.compass.model.parameters.udm.UnitOfMeasure;

import java.security.SecureRandom;
import java.util.UUID;

public class ParameterDescriptorFactory {

    /**
     * Seeded from the bytes of a random UUID string and shared by every method of the instance.
     */
    private final SecureRandom sr = new SecureRandom(UUID.randomUUID().toString().getBytes());

    public ParameterDescriptor<Double> createDouble() {

        ParameterDescriptor<Double> p = new ParameterDescriptor<>();

        p.setCategory(ParameterCategory.values()[sr.nextInt(ParameterCategory.values().length)]);
        p.setDefaultValue(sr.nextDouble());
        p.setId(UUID.randomUUID().toString());
        // Maximum, minimum, default and step are each drawn independently from [0, 1), so no
        // ordering among them is produced here; the scale offset is 0 to 9.
        p.setMaximum(sr.nextDouble());
        p.setMinimum(sr.nextDouble());
        p.setScaleOffset(sr.nextInt(10));
        p.setSoftware(sr.nextBoolean());
        p.setStep(sr.nextDouble());
        p.setLevel(ParameterLevel.values()[sr.nextInt(ParameterLevel.values().length)]);
        p.setType(ParameterType.DOUBLE);
        p.setUdm(UnitOfMeasure.values()[sr.nextInt(UnitOfMeasure.values().length)].name());
        p.setValues(null);
        p.setVisible(sr.nextBoolean());

        return p;
    }

    public ParameterDescriptor<Boolean> createBoolean() {

        ParameterDescriptor<Boolean> p = new ParameterDescriptor<>();

        p.setCategory(ParameterCategory.values()[sr.nextInt(ParameterCategory.values().length)]);
        p.setDefaultValue(sr.nextBoolean());
        p.setId(UUID.randomUUID().toString());
        p.setSoftware(sr.nextBoolean());
        p.setLevel(ParameterLevel.values()[sr.nextInt(ParameterLevel.values().length)]);
        p.setType(ParameterType.BOOLEAN);
        p.setUdm(UnitOfMeasure.values()[sr.nextInt(UnitOfMeasure.values().length)].name());
        p.setValues(null);
        p.setVisible(sr.nextBoolean());

        return p;
    }

    public ParameterDescriptor<String> createString() {

        // One to ten random UUID strings; the default is picked from them, so it is always one of
        // the allowed values.
        String[] values = new String[sr.nextInt(10) + 1];

        for (int i = 0; i < values.length; i++) {
            values[i] = UUID.randomUUID().toString();
        }

        ParameterDescriptor<String> p = new ParameterDescriptor<>();

        p.setCategory(ParameterCategory.values()[sr.nextInt(ParameterCategory.values().length)]);
        p.setDefaultValue(values[sr.nextInt(values.length)]);
        p.setId(UUID.randomUUID().toString());
        p.setSoftware(sr.nextBoolean());
        p.setLevel(ParameterLevel.values()[sr.nextInt(ParameterLevel.values().length)]);
        p.setType(ParameterType.TEXT);
        p.setUdm(UnitOfMeasure.values()[sr.nextInt(UnitOfMeasure.values().length)].name());
        p.setValues(values);
        p.setVisible(sr.nextBoolean());

        return p;
    }

    public ParameterDescriptor create() {

        ParameterType type = ParameterType.values()[sr.nextInt(ParameterType.values().length)];

        switch (type) {
            case BOOLEAN:
                return createBoolean();
            case DOUBLE:
                return createDouble();
            // TEXT and any type not matched above fall through to a string descriptor.
            default:
                return createString();
        }
    }
}
