package it.caen.compass.model.mementos;

import java.util.Arrays;
import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "boardEnergyCalibration")
@XmlAccessorType(XmlAccessType.FIELD)
public class BoardEnergyCalibrationMemento
{
    private EnergyCalibrationMemento defaultCalibration;
    @XmlElement(name = "channel")
    private EnergyCalibrationMemento[] channels;

    /**
     * @return the defaultCalibration
     */
    public EnergyCalibrationMemento getDefaultCalibration()
    {
        return defaultCalibration;
    }

    /**
     * @param defaultCalibration the defaultCalibration to set
     */
    public void setDefaultCalibration(final EnergyCalibrationMemento defaultCalibration)
    {
        this.defaultCalibration = defaultCalibration;
    }

    /**
     * @param channel channel to get calibration for
     * @return the channel with index {@code channel}
     */
    public EnergyCalibrationMemento getChannel(final int channel)
    {
        return channels[channel];
    }

    /**
     * Sets the channel with index {@code channel}
     *
     * @param channel  index of the channel being updated
     * @param calibration calibration value for the given channel
     */
    public void setChannel(final int channel,
                           final EnergyCalibrationMemento calibration)
    {
        channels[channel] = calibration;
    }

    /**
     * @return the channels
     */
    public EnergyCalibrationMemento[] getChannels()
    {
        return channels;
    }

    /**
     * @param channels the channels to set
     */
    public void setChannels(final EnergyCalibrationMemento[] channels)
    {
        this.channels = channels;
    }

    @Override
    public int hashCode()
    {
        int hash = 3;
        hash = 89 * hash + Objects.hashCode(this.defaultCalibration);
        hash = 89 * hash + Arrays.deepHashCode(this.channels);
        return hash;
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        final BoardEnergyCalibrationMemento other = (BoardEnergyCalibrationMemento) obj;
        if (!Objects.equals(this.defaultCalibration, other.defaultCalibration))
        {
            return false;
        }
        if (!Arrays.deepEquals(this.channels, other.channels))
        {
            return false;
        }
        return true;
    }
}
