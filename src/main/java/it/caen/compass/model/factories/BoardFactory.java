/*
 * Builds populated Board objects in three ways: fully random boards, boards labelled "Import" for
 * a given SpectrumType, and boards for list import sized by channel count and bit widths. Each
 * builder turns selected descriptors into Parameters on the board and sets their values. It then
 * fills fixed hardware fields, builds channel and group lists through ChannelFactory and
 * GroupFactory, and adds a set of Traces. The one instance field is a SecureRandom shared by all
 * builders, used for counts and connection type; other random values come from Math.random.
 * createRandomBoardList only repeats createRandom.
 */
package it.caen.compass.model.factories;

import it.caen.compass.model.Board;
import it.caen.compass.model.Channel;
import it.caen.compass.model.ConnectionType;
import it.caen.compass.model.Group;
import it.caen.compass.model.SpectrumType;
import it.caen.compass.model.Trace;
import it.caen.compass.model.parameters.Parameter;
import it.caen.compass.model.parameters.ParameterCategory;
import it.caen.compass.model.parameters.ParameterDescriptor;
import it.caen.compass.model.parameters.ParameterLevel;
import it.caen.spectroscopy.BoardFamily;
import it.caen.spectroscopy.SoftwareVersion;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class BoardFactory {

    /**
     * Shared by every builder on this factory and seeded once, at construction, with the bytes of
     * a fresh random UUID string; it draws channel counts, trace counts, trace arguments and the
     * connection type.
     */
    private final SecureRandom sr = new SecureRandom(UUID.randomUUID ().toString ().getBytes ());

    /**
     * Calls createRandom size times with the same descriptor list, so each board draws its own
     * values independently; size 0 gives an empty list, and a negative size makes the ArrayList
     * constructor throw IllegalArgumentException before any board is built.
     */
    public List<Board> createRandomBoardList(int size, List<ParameterDescriptor> descriptors) {
        List<Board> list = new ArrayList<> (size);
        for (int i = 0; i < size; i++) {
            Board b = createRandom (descriptors);
            list.add (b);
        }
        return list;
    }

    public Board createRandom(List<ParameterDescriptor> descriptors) {
        Board board = new Board ();

        // Each descriptor is skipped with probability about 0.3, so every board carries a
        // different random subset of parameters. Kept ones get a random value by type: a coin flip
        // for BOOLEAN, a double in [0, 1000) for DOUBLE, a random UUID string for TEXT. Any other
        // type gets the parameter but no value. An exception for one descriptor is printed and the
        // loop moves on to the next.
        descriptors.stream ().forEach (descriptor -> {
            try {
                if (Math.random () < 0.3) {
                    return;
                }
                Parameter parameter = new Parameter ();
                parameter.setDescriptor (descriptor);
                board.addParameter (parameter);

                final String id = parameter.getDescriptor ().getId ();
                switch (parameter.getDescriptor ().getType ()) {
                    case BOOLEAN:
                        board.setValue (id, Math.random () < 0.5);
                        break;
                    case DOUBLE:
                        board.setValue (id, Math.random () * 1000.0);
                        break;
                    case TEXT:
                        board.setValue (id, UUID.randomUUID ().toString ());
                        break;
                }
            } catch (Exception ex) {
                ex.printStackTrace ();
            }
        });

        board.setActive (true);
        board.setAdcBitCount (14);
        board.setAmcFirmware (SoftwareVersion.parse ("123.12 build f1c4"));

        ChannelFactory channelFactory = new ChannelFactory ();
        GroupFactory groupFactory = new GroupFactory ();

        // sr.nextInt(4) yields 0 to 3, so the channel count is 2^k, one of 1, 2, 4 or 8.
        final int channelCount = (int) Math.pow (2, sr.nextInt (4));
        // Half the time there are no groups; otherwise integer division by 8 gives one group for 8
        // channels and zero for 1, 2 or 4, so at most one group is ever built.
        final int groupCount = (Math.random () < 0.5) ? 0 : (channelCount / 8);
        List<Channel> channels = new ArrayList<> (channelCount);
        List<Group> groups = new ArrayList<> (groupCount);

        // Every channel is built from the full descriptor list, and ChannelFactory.create keeps
        // only channel-level ones; the index matches the channel's list position, 0 to
        // channelCount-1.
        for (int i = 0; i < channelCount; i++) {
            Channel channel = channelFactory.create (descriptors);
            channel.setIndex (i);
            channels.add (channel);
        }

        for (int i = 0; i < groupCount; i++) {
            Group group = groupFactory.create (descriptors);
            group.setIndex (i);
            groups.add (group);
        }

        board.setChannelList (channels);
        board.setGroupList (groups);
        board.setConetNode (3);
        if (sr.nextBoolean ()) {
            board.setConnectionType (ConnectionType.OPTICAL);
        } else {
            board.setConnectionType (ConnectionType.USB);
        }
        board.setSerialNumber (UUID.randomUUID ().toString ());
        board.setEnergyMaxBits (14);
        // Picks a BoardFamily uniformly: Math.random() is in [0, 1), so the truncated product is 0
        // to length-1; with 4 families, 0.99 * 4 = 3.96 truncates to index 3.
        board.setFamily (BoardFamily.values ()[(int) (Math.random () * BoardFamily.values ().length)]);
        // Priority is an int from 0 to 999.
        board.setPriority ((int) (Math.random () * 1000.0));
        board.setLicence ("12345-12345");
        board.setLink (1);
        board.setModelName ("Progetto 25-01");
        board.setSampleTime (2);
        board.setRocFirmware (SoftwareVersion.parse ("123.12 build de4d"));

        // Between 0 and 3 analog traces and 0 and 3 digital traces, drawn separately, each indexed
        // from 0 and given a third argument from 0 to 3.
        Set<Trace> traces = new HashSet<> ();
        final int analogTraceCount = sr.nextInt (4);
        for (int i = 0; i < analogTraceCount; i++) {
            traces.add (new Trace (true, i, sr.nextInt (4)));
        }
        final int digitalTraceCount = sr.nextInt (4);
        for (int i = 0; i < digitalTraceCount; i++) {
            traces.add (new Trace (false, i, sr.nextInt (4)));
        }
        board.setTraces (traces);
        board.setVmeBaseAddress (0x80003210);

        return board;
    }

    /**
     * Builds a board with no channels or groups whose parameters depend only on the spectrum type:
     * energy calibration entries for energy-based types, plus one or two bin-count parameters
     * created here.
     */
    public Board createRandom_SpectrumImport(List<ParameterDescriptor> descriptors, SpectrumType type) {
        Board board = new Board ();
        board.setLabel ("Import");

        ArrayList<String> enabledParams = new ArrayList ();
        // The four calibration ids are enabled only for the four energy-based types; every other
        // type leaves the list empty, so the loop below attaches no descriptor from the input.
        switch (type) {
            case ENERGY:
            case ENERGY_ENERGY:
            case ENERGY_PSD:
            case TOF_ENERGY:
                enabledParams.add ("SW_PARAMETER_CH_ENERGY_CALIBRATION_P0");
                enabledParams.add ("SW_PARAMETER_CH_ENERGY_CALIBRATION_P1");
                enabledParams.add ("SW_PARAMETER_CH_ENERGY_CALIBRATION_P2");
                enabledParams.add ("SW_PARAMETER_CH_ENERGY_CALIBRATION_UDM");
                break;
        }

        // Enabled descriptors get neutral values: false, 0.0, or the first allowed text value. P1
        // is then overwritten with 1.0, so with double descriptors the calibration reads P0 = 0,
        // P1 = 1, P2 = 0.
        descriptors.stream ().forEach (descriptor -> {
            if (!enabledParams.contains (descriptor.getId ())) {
                return;
            }

            Parameter parameter = new Parameter ();
            parameter.setDescriptor (descriptor);
            board.addParameter (parameter);

            final String id = parameter.getDescriptor ().getId ();
            switch (parameter.getDescriptor ().getType ()) {
                case BOOLEAN:
                    board.setValue (id, false);
                    break;
                case DOUBLE:
                    board.setValue (id, 0.);
                    break;
                case TEXT:
                    board.setValue (id, descriptor.getValues ()[0]);
                    break;
            }
            if (id.compareTo ("SW_PARAMETER_CH_ENERGY_CALIBRATION_P1") == 0) {
                board.setValue (id, 1.);
            }
        });

        // Adds the bin-count parameters for the type, built here rather than taken from the input
        // list. Each is software, board level, has no fractional digits, and has a priority one
        // above the last input descriptor. That lookup needs a non-empty list; an empty one makes
        // get(-1) throw. Single-axis types select the first allowed value, scatter types the last
        // one in SCATTERBINVALUES. A type with no case here adds nothing.
        switch (type) {
            case ENERGY: {
                ParameterDescriptor energyBinDescriptor = it.caen.compass.model.parameters.ParameterDescriptorFactory.createDoubleDescriptor ("SW_PARAMETER_ENERGYIMPORTBINCOUNT", ParameterCategory.SPECTRA, Board.ENERGYIMPORTBINVALUES);
                energyBinDescriptor.setFractionalDigits (0);
                energyBinDescriptor.setSoftware (true);
                energyBinDescriptor.setLevel (ParameterLevel.BOARD);
                energyBinDescriptor.setPriority (descriptors.get (descriptors.size () - 1).getPriority () + 1);
                Parameter parameter = new Parameter ();
                parameter.setDescriptor (energyBinDescriptor);
                board.addParameter (parameter);
                board.setValue (energyBinDescriptor.getId (), energyBinDescriptor.getValues ()[0]);
                break;
            }
            case ENERGY_ENERGY: {
                ParameterDescriptor scatterDescriptor = it.caen.compass.model.parameters.ParameterDescriptorFactory.createDoubleDescriptor ("SW_PARAMETER_E2D_BINCOUNT", ParameterCategory.SPECTRA, Board.SCATTERBINVALUES);
                scatterDescriptor.setFractionalDigits (0);
                scatterDescriptor.setSoftware (true);
                scatterDescriptor.setLevel (ParameterLevel.BOARD);
                scatterDescriptor.setPriority (descriptors.get (descriptors.size () - 1).getPriority () + 1);
                Parameter scatterParameter = new Parameter ();
                scatterParameter.setDescriptor (scatterDescriptor);
                board.addParameter (scatterParameter);
                // Selects the last entry of the allowed array; with allowed values {a, b, c} the
                // parameter starts at c.
                board.setValue (scatterDescriptor.getId (), scatterDescriptor.getValues ()[scatterDescriptor.getValues ().length - 1]);
                break;
            }
            case ENERGY_PSD: {
                ParameterDescriptor energyScatterDescriptor = it.caen.compass.model.parameters.ParameterDescriptorFactory.createDoubleDescriptor ("SW_PARAMETER_E2D_BINCOUNT", ParameterCategory.SPECTRA, Board.SCATTERBINVALUES);
                energyScatterDescriptor.setFractionalDigits (0);
                energyScatterDescriptor.setSoftware (true);
                energyScatterDescriptor.setLevel (ParameterLevel.BOARD);
                energyScatterDescriptor.setPriority (descriptors.get (descriptors.size () - 1).getPriority () + 1);
                Parameter energyScatterParameter = new Parameter ();
                energyScatterParameter.setDescriptor (energyScatterDescriptor);
                board.addParameter (energyScatterParameter);
                board.setValue (energyScatterDescriptor.getId (), energyScatterDescriptor.getValues ()[energyScatterDescriptor.getValues ().length - 1]);

                // ENERGY_PSD gets two scatter bin counts, the energy one above and this PSD one,
                // both from SCATTERBINVALUES and both at the same priority.
                ParameterDescriptor psdScatterDescriptor = it.caen.compass.model.parameters.ParameterDescriptorFactory.createDoubleDescriptor ("SW_PARAMETER_PSD2D_BINCOUNT", ParameterCategory.SPECTRA, Board.SCATTERBINVALUES);
                psdScatterDescriptor.setFractionalDigits (0);
                psdScatterDescriptor.setSoftware (true);
                psdScatterDescriptor.setLevel (ParameterLevel.BOARD);
                psdScatterDescriptor.setPriority (descriptors.get (descriptors.size () - 1).getPriority () + 1);
                Parameter psdScatterParameter = new Parameter ();
                psdScatterParameter.setDescriptor (psdScatterDescriptor);
                board.addParameter (psdScatterParameter);
                board.setValue (psdScatterDescriptor.getId (), psdScatterDescriptor.getValues ()[psdScatterDescriptor.getValues ().length - 1]);
                break;
            }
            case TOF_ENERGY: {
                ParameterDescriptor energyScatterDescriptor = it.caen.compass.model.parameters.ParameterDescriptorFactory.createDoubleDescriptor ("SW_PARAMETER_E2D_BINCOUNT", ParameterCategory.SPECTRA, Board.SCATTERBINVALUES);
                energyScatterDescriptor.setFractionalDigits (0);
                energyScatterDescriptor.setSoftware (true);
                energyScatterDescriptor.setLevel (ParameterLevel.BOARD);
                energyScatterDescriptor.setPriority (descriptors.get (descriptors.size () - 1).getPriority () + 1);
                Parameter energyScatterParameter = new Parameter ();
                energyScatterParameter.setDescriptor (energyScatterDescriptor);
                board.addParameter (energyScatterParameter);
                board.setValue (energyScatterDescriptor.getId (), energyScatterDescriptor.getValues ()[energyScatterDescriptor.getValues ().length - 1]);

                // TOF_ENERGY pairs the same energy scatter bin count with a TOF one, again
                // selecting the last allowed value for each.
                ParameterDescriptor tofScatterDescriptor = it.caen.compass.model.parameters.ParameterDescriptorFactory.createDoubleDescriptor ("SW_PARAMETER_TOF2D_BINCOUNT", ParameterCategory.SPECTRA, Board.SCATTERBINVALUES);
                tofScatterDescriptor.setFractionalDigits (0);
                tofScatterDescriptor.setSoftware (true);
                tofScatterDescriptor.setLevel (ParameterLevel.BOARD);
                tofScatterDescriptor.setPriority (descriptors.get (descriptors.size () - 1).getPriority () + 1);
                Parameter tofScatterParameter = new Parameter ();
                tofScatterParameter.setDescriptor (tofScatterDescriptor);
                board.addParameter (tofScatterParameter);
                board.setValue (tofScatterDescriptor.getId (), tofScatterDescriptor.getValues ()[tofScatterDescriptor.getValues ().length - 1]);
                break;
            }
            case PSD: {
                ParameterDescriptor psdBinDescriptor = it.caen.compass.model.parameters.ParameterDescriptorFactory.createDoubleDescriptor ("SW_PARAMETER_PSDBINCOUNT", ParameterCategory.SPECTRA, Board.PSDBINVALUES);
                psdBinDescriptor.setFractionalDigits (0);
                psdBinDescriptor.setSoftware (true);
                psdBinDescriptor.setLevel (ParameterLevel.BOARD);
                psdBinDescriptor.setPriority (descriptors.get (descriptors.size () - 1).getPriority () + 1);
                Parameter parameter = new Parameter ();
                parameter.setDescriptor (psdBinDescriptor);
                board.addParameter (parameter);
                board.setValue (psdBinDescriptor.getId (), psdBinDescriptor.getValues ()[0]);
                break;
            }
            case TIME_DISTRIBUTION: {
                ParameterDescriptor timeBinDescriptor = it.caen.compass.model.parameters.ParameterDescriptorFactory.createDoubleDescriptor ("SW_PARAMETER_DISTRIBUTION_BINCOUNT", ParameterCategory.SPECTRA, Board.TIMEBINVALUES);
                timeBinDescriptor.setFractionalDigits (0);
                timeBinDescriptor.setSoftware (true);
                timeBinDescriptor.setLevel (ParameterLevel.BOARD);
                timeBinDescriptor.setPriority (descriptors.get (descriptors.size () - 1).getPriority () + 1);
                Parameter parameter = new Parameter ();
                parameter.setDescriptor (timeBinDescriptor);
                board.addParameter (parameter);
                board.setValue (timeBinDescriptor.getId (), timeBinDescriptor.getValues ()[0]);
                break;
            }
            case DELTA_T: {
                // DELTA_T uses the same TIMEBINVALUES as TIME_DISTRIBUTION but its own parameter
                // id.
                ParameterDescriptor deltaBinDescriptor = it.caen.compass.model.parameters.ParameterDescriptorFactory.createDoubleDescriptor ("SW_PARAMETER_DIFFERENCE_BINCOUNT", ParameterCategory.SPECTRA, Board.TIMEBINVALUES);
                deltaBinDescriptor.setFractionalDigits (0);
                deltaBinDescriptor.setSoftware (true);
                deltaBinDescriptor.setLevel (ParameterLevel.BOARD);
                deltaBinDescriptor.setPriority (descriptors.get (descriptors.size () - 1).getPriority () + 1);
                Parameter parameter = new Parameter ();
                parameter.setDescriptor (deltaBinDescriptor);
                board.addParameter (parameter);
                board.setValue (deltaBinDescriptor.getId (), deltaBinDescriptor.getValues ()[0]);
                break;
            }
        }

        board.setActive (true);
        board.setAdcBitCount (14);
        board.setAmcFirmware (SoftwareVersion.parse ("123.12 build f1c4"));

        ChannelFactory channelFactory = new ChannelFactory ();
        GroupFactory groupFactory = new GroupFactory ();

        // Both counts are fixed at 0, so the two loops below never run and the board gets empty
        // channel and group lists.
        final int channelCount = 0;
        final int groupCount = 0;
        List<Channel> channels = new ArrayList<> (channelCount);
        List<Group> groups = new ArrayList<> (groupCount);

        for (int i = 0; i < channelCount; i++) {
            Channel channel = channelFactory.create (descriptors);
            channel.setIndex (i);
            channels.add (channel);
        }

        for (int i = 0; i < groupCount; i++) {
            Group group = groupFactory.create (descriptors);
            group.setIndex (i);
            groups.add (group);
        }

        board.setChannelList (channels);
        board.setGroupList (groups);
        board.setConetNode (3);
        if (sr.nextBoolean ()) {
            board.setConnectionType (ConnectionType.OPTICAL);
        } else {
            board.setConnectionType (ConnectionType.USB);
        }
        // The serial number is the fixed "-1" and the family is UNKNOWN; createRandom draws both
        // at random.
        board.setSerialNumber ("-1");
        board.setEnergyMaxBits (14);
        board.setFamily (BoardFamily.UNKNOWN);
        board.setPriority ((int) (Math.random () * 1000.0));
        board.setLicence ("12345-12345");
        board.setLink (1);
        board.setModelName ("Progetto 25-01");
        board.setSampleTime (2);
        board.setRocFirmware (SoftwareVersion.parse ("123.12 build de4d"));

        Set<Trace> traces = new HashSet<> ();
        final int analogTraceCount = sr.nextInt (4);
        for (int i = 0; i < analogTraceCount; i++) {
            traces.add (new Trace (true, i, sr.nextInt (4)));
        }
        final int digitalTraceCount = sr.nextInt (4);
        for (int i = 0; i < digitalTraceCount; i++) {
            traces.add (new Trace (false, i, sr.nextInt (4)));
        }
        board.setTraces (traces);
        board.setVmeBaseAddress (0x80003210);

        return board;
    }


    /**
     * bd sets the label "Board<bd>" and the serial number, and nch the number of channels. hasPSD
     * adds PSD-related parameters, and hasPHA or hasPSD picks the firmware major. tracesnbits sets
     * the ADC and trace bit counts, and energynbits caps the energy bin choices.
     */
    public Board createRandom_ListImport(List<ParameterDescriptor> descriptors, int bd, int nch, boolean hasPSD, boolean hasPHA,
            int tracesnbits, int energynbits) {
        Board board = new Board ();
        board.setLabel ("Board" + String.format ("%d", bd));

        // Only descriptors whose id is in this list are attached; the PSD bin counts and PSD cut
        // entries are added only when hasPSD is true.
        ArrayList<String> enabledParams = new ArrayList ();

        enabledParams.add ("SW_PARAMETER_DISTRIBUTION_BINCOUNT");
        enabledParams.add ("SW_PARAMETER_TIME_DISTRIBUTION_CH_T0");
        enabledParams.add ("SW_PARAMETER_TIME_DISTRIBUTION_CH_T1");
        if (hasPSD) {
            enabledParams.add ("SW_PARAMETER_PSDBINCOUNT");
            enabledParams.add ("SW_PARAMETER_E2D_BINCOUNT");
            enabledParams.add ("SW_PARAMETER_PSD2D_BINCOUNT");
        }
        enabledParams.add ("SW_PARAM_CH_SATURATION_REJECTION_ENABLE");
        enabledParams.add ("SW_PARAM_CH_PUR_ENABLE");
        enabledParams.add ("SW_PARAMETER_CH_ENERGYCUTENABLE");
        enabledParams.add ("SW_PARAMETER_CH_ENERGYLOWCUT");
        enabledParams.add ("SW_PARAMETER_CH_ENERGYHIGHCUT");
        if (hasPSD) {
            enabledParams.add ("SW_PARAMETER_CH_PSDCUTENABLE");
            enabledParams.add ("SW_PARAMETER_CH_PSDLOWCUT");
            enabledParams.add ("SW_PARAMETER_CH_PSDHIGHCUT");
        }
        enabledParams.add ("SW_PARAMETER_CH_TIMECUTENABLE");
        enabledParams.add ("SW_PARAMETER_CH_TIMELOWCUT");
        enabledParams.add ("SW_PARAMETER_CH_TIMEHIGHCUT");
        enabledParams.add ("SW_PARAMETER_CH_ENERGY_CALIBRATION_P0");
        enabledParams.add ("SW_PARAMETER_CH_ENERGY_CALIBRATION_P1");
        enabledParams.add ("SW_PARAMETER_CH_ENERGY_CALIBRATION_P2");
        enabledParams.add ("SW_PARAMETER_CH_ENERGY_CALIBRATION_UDM");
        enabledParams.add ("SW_PARAMETER_CH_LABEL");
        enabledParams.add ("SW_PARAMETER_PARTICLE_BELOW_DISC_LABEL");
        enabledParams.add ("SW_PARAMETER_PARTICLE_ABOVE_DISC_LABEL");
        enabledParams.add ("SW_PARAMETER_PARTICLE_DISC");

        // Keeps the bin counts from ENERGYIMPORTBINVALUES that do not exceed 2^energynbits, in
        // their original order. With energynbits = 10 the cap is 1024 and larger counts are
        // dropped. If none fit, the list holds just 2^energynbits, so the descriptor always has at
        // least one value.
        ArrayList<Double> allowedValues = new ArrayList<> ();
        for (Double d : Board.ENERGYIMPORTBINVALUES) {
            if (d <= Math.pow (2, energynbits)) {
                allowedValues.add (d);
            }
        }
        if (allowedValues.isEmpty ()) {
            allowedValues.add (Math.pow (2, energynbits));
        }
        Double[] arrayValues = new Double[allowedValues.size ()];
        arrayValues = allowedValues.toArray (arrayValues);

        ParameterDescriptor energyBinDescriptor = it.caen.compass.model.parameters.ParameterDescriptorFactory.createDoubleDescriptor ("SW_PARAMETER_ENERGYIMPORTBINCOUNT", ParameterCategory.SPECTRA, arrayValues);
        energyBinDescriptor.setFractionalDigits (0);
        energyBinDescriptor.setSoftware (true);
        // Unlike the spectrum-import bin counts, this one is channel level with priority 0, and it
        // starts at the first kept value.
        energyBinDescriptor.setLevel (ParameterLevel.CHANNEL);
        energyBinDescriptor.setPriority (0);
        Parameter parameter = new Parameter ();
        parameter.setDescriptor (energyBinDescriptor);
        board.addParameter (parameter);
        board.setValue (energyBinDescriptor.getId (), energyBinDescriptor.getValues ()[0]);

        descriptors.stream ().forEach (descriptor -> {

            // Every descriptor's priority goes up by one, including those not attached, and the
            // caller's descriptor objects are changed in place. A descriptor that had priority 0
            // now has 1, after the energy bin descriptor at 0. A second call on the same list
            // shifts them again.
            descriptor.setPriority (descriptor.getPriority () + 1);

            if (!enabledParams.contains (descriptor.getId ())) {
                return;
            }

            Parameter par = new Parameter ();
            par.setDescriptor (descriptor);
            board.addParameter (par);

            final String id = par.getDescriptor ().getId ();
            // Attached descriptors start at their own default value, not a random or neutral one.
            board.setValue (id, par.getDescriptor ().getDefaultValue ());
        });

        board.setActive (true);
        board.setAdcBitCount (tracesnbits);
        board.setTracesBitCount (tracesnbits);
        board.setEnergyMaxBits (energynbits);
        // The imported energy bin limit is 2^energynbits as a double; energynbits = 14 gives
        // 16384.0.
        board.setMaxImportedEbin (Math.pow (2, energynbits));
        // Only the major number is set; hasPHA wins when both flags are true, and with neither
        // flag the version stays as the no-argument constructor leaves it.
        SoftwareVersion amc = new SoftwareVersion ();
        if (hasPHA) {
            amc.setMajor (0x8b);
        } else if (hasPSD) {
            amc.setMajor (0x88);
        }
        board.setAmcFirmware (amc);

        ChannelFactory channelFactory = new ChannelFactory ();
        GroupFactory groupFactory = new GroupFactory ();

        // nch channels come from create_ListImport, which sets no values, and are indexed 0 to
        // nch-1; there are no groups.
        final int channelCount = nch;
        final int groupCount = 0;
        List<Channel> channels = new ArrayList<> (channelCount);
        List<Group> groups = new ArrayList<> (groupCount);

        for (int i = 0; i < channelCount; i++) {
            Channel channel = channelFactory.create_ListImport (descriptors);
            channel.setIndex (i);
            channels.add (channel);
        }

        for (int i = 0; i < groupCount; i++) {
            Group group = groupFactory.create (descriptors);
            group.setIndex (i);
            groups.add (group);
        }

        board.setChannelList (channels);
        board.setGroupList (groups);
        board.setConetNode (3);
        if (sr.nextBoolean ()) {
            board.setConnectionType (ConnectionType.OPTICAL);
        } else {
            board.setConnectionType (ConnectionType.USB);
        }
        // The serial number is bd in decimal, so boards built for different bd values differ in
        // both label and serial.
        board.setSerialNumber (Integer.toString (bd));
        board.setFamily (BoardFamily.UNKNOWN);
        board.setPriority ((int) (Math.random () * 1000.0));
        board.setLicence ("12345-12345");
        board.setLink (1);
        board.setModelName ("Progetto 25-01");
        board.setSampleTime (1000);
        board.setRocFirmware (SoftwareVersion.parse ("123.12 build de4d"));

        Set<Trace> traces = new HashSet<> ();
        // Exactly one analog trace, index 0, with probe codes 1 to 46 inclusive (46 codes);
        // digitalTraceCount is 0, so the digital loop never runs.
        final int analogTraceCount = 1;
        for (int i = 0; i < analogTraceCount; i++) {
            Trace t = new Trace (true, i);
            HashSet<Long> availableCodes = new HashSet<> ();
            for (int j = 1; j <= 46; j++) {
                availableCodes.add ((long)j);
            }
            t.setAvailableProbeCodes (availableCodes);

            traces.add (t);
        }

        final int digitalTraceCount = 0;
        for (int i = 0; i < digitalTraceCount; i++) {
            traces.add (new Trace (false, i, sr.nextInt (4)));
        }

        board.setTraces (traces);

        board.setVmeBaseAddress (0x80003210);

        return board;
    }
}
