/*
 * Builds a randomly populated Configuration for use as sample data. create loads the default
 * parameter descriptors, generates a board list from them, then fills the acquisition,
 * time-correlation and virtual-channel models by copying mementos of freshly generated models. The
 * latter two are built from the board list, so the list must be set first. createRandomBoard
 * attaches a random subset of descriptors as board parameters, adds channels, optional groups and
 * VGAs from the sibling factories, and fixes most remaining board properties to constants.
 */
package it.caen.compass.model.factories;

import it.caen.compass.controller.configuration.ConfigurationController;
import it.caen.compass.model.Board;
import it.caen.compass.model.Channel;
import it.caen.compass.model.Configuration;
import it.caen.compass.model.ConnectionType;
import it.caen.compass.model.Group;
import it.caen.compass.model.Trace;
import it.caen.compass.model.Vga;
import it.caen.compass.model.parameters.Parameter;
import it.caen.compass.model.parameters.ParameterDescriptor;
import it.caen.spectroscopy.BoardFamily;
import it.caen.spectroscopy.SoftwareVersion;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class ConfigurationFactory {

    private final SecureRandom sr = new SecureRandom(UUID.randomUUID().toString().getBytes());

    public Configuration create() {
        Configuration config = new Configuration();

        new ConfigurationController();
        config.setParameterDescriptors(ConfigurationController.createDefaultParameterDescriptorList());
        // 2 raised to nextInt(4) gives 1, 2, 4 or 8 boards, so the list is never empty, which the
        // time-correlation and virtual-channel factories rely on when they pick a random board.
        config.setBoardList(createRandomBoardList((int) Math.pow(2, sr.nextInt(4)), config.getParameterDescriptors()));

        // Each model is generated on its own and only its memento state is copied into the
        // configuration's existing model instance.
        config.getAcquisitionModel().restoreFromMemento(new AcquisitionModelFactory().create().saveToMemento());
        config.getTimeCorrelationsModel().restoreFromMemento(new TimeCorrelationsFactory().create(config.getBoardList()).saveToMemento());
        config.getVirtualChannelsModel().restoreFromMemento(new VirtualChannelsFactory().create(config.getBoardList()).saveToMemento());

        return config;
    }

    public List<Board> createRandomBoardList(int size, List<ParameterDescriptor> descriptors) {

        List<Board> list = new ArrayList<>(size);

        for (int i = 0; i < size; i++) {

            Board b = createRandomBoard(descriptors);
            list.add(b);
        }

        return list;
    }

    public Board createRandomBoard(List<ParameterDescriptor> descriptors) {

        Board board = new Board();

        // Each descriptor, whatever its level, is skipped with probability 0.3; otherwise a
        // Parameter wrapping it is added and given a random value for its type.
        descriptors.stream().forEach((descriptor) -> {

            try {
                if (Math.random() < 0.3) {
                    return;
                }
                
                Parameter p = new Parameter<>();
                p.setDescriptor(descriptor);
                board.addParameter(p);
                
                String id = p.getDescriptor().getId();
                
                // Any type other than these three leaves the added parameter without a value set
                // here.
                switch (p.getDescriptor().getType()) {
                    case BOOLEAN:
                        board.setValue(id, Math.random() < 0.5);
                        break;
                    case DOUBLE:
                        board.setValue(id, Math.random() * 1000.0);
                        break;
                    case TEXT:
                        board.setValue(id, UUID.randomUUID().toString());
                        break;
                }
                
            } catch (Exception ex) {
                // A failure is printed and abandons only the current descriptor; the loop carries
                // on with the rest.
                ex.printStackTrace();
            }
        });

        board.setActive(true);
        board.setAdcBitCount(14);
        board.setAmcFirmware(SoftwareVersion.parse("123.12 build f1c4"));

        // ============= Channels ================
        ChannelFactory f = new ChannelFactory();

        // The same 1, 2, 4 or 8 rule as the board count; channels are indexed from 0 to count
        // minus 1.
        int channelCount = (int) Math.pow(2, sr.nextInt(4));
        List<Channel> channels = new ArrayList<>(channelCount);

        for (int i = 0; i < channelCount; i++) {
            Channel c = f.create(descriptors);
            c.setIndex(i);
            channels.add(c);
        }

        board.setChannelList(channels);

        // ============= Group ================
        GroupFactory gf = new GroupFactory();

        // Integer division makes channelCount / 8 nonzero only for 8 channels, so a board gets no
        // groups or exactly one, and one only with 8 channels and a 0.5 chance.
        int groupCount = (Math.random() < 0.5) ? 0 : channelCount / 8;

        if (groupCount == 0) {
            // No groups is stored as null rather than an empty list; the VGA list below follows
            // the same convention.
            board.setGroupList(null);

        } else {
            List<Group> groups = new ArrayList<>(groupCount);

            for (int i = 0; i < groupCount; i++) {
                Group g = gf.create(descriptors);
                g.setIndex(i);
                groups.add(g);
            }

            board.setGroupList(groups);
        }

        // ============= Vga ================
        VgaFactory vf = new VgaFactory();

        int vgaCount = (Math.random() < 0.5) ? 0 : 4;

        if (vgaCount == 0) {
            board.setVgaList(null);

        } else {
            List<Vga> vgas = new ArrayList<>(vgaCount);

            for (int i = 0; i < vgaCount; i++) {
                Vga v = vf.create(descriptors);
                v.setIndex(i);
                vgas.add(v);
            }

            board.setVgaList(vgas);
        }

        // ============= Uplink ================
        board.setConetNode(3);
        if (sr.nextBoolean()) {
            board.setConnectionType(ConnectionType.OPTICAL);
        } else {
            board.setConnectionType(ConnectionType.USB);
        }
        board.setSerialNumber(UUID.randomUUID().toString());
        board.setEnergyMaxBits(14);

        // ============= And More ================
        board.setFamily(BoardFamily.values()[(int) (Math.random() * BoardFamily.values().length)]);
        board.setPriority((int) (Math.random() * 1000));
        board.setLicence("12345-12345");
        // The fixed licence string never equals the sentinel, so licenceValid is always true here.
        board.setLicenceValid(board.getLicence().compareTo("INVALID LICENSE") != 0);
        board.setLink(1);
        board.setModelName("Progetto 25-01");
        board.setSampleTime(2);
        board.setRocFirmware(SoftwareVersion.parse("123.12 build de4d"));

        // ============= Traces ================

        Set<Trace> traces = new HashSet<>();
        
        // Zero to three analog traces indexed from 0, then zero to three digital ones also indexed
        // from 0; the third Trace argument is a random value from 0 to 3.
        int analogTraceCount = sr.nextInt(4);
        for ( int i = 0; i<analogTraceCount; i++ ) {
            traces.add(new Trace(true, i, sr.nextInt(4)));
        }

        int digitalTraceCount = sr.nextInt(4);
        for ( int i = 0; i<digitalTraceCount; i++ ) {
            traces.add(new Trace(false, i, sr.nextInt(4)));
        }
        
        board.setTraces(traces);
        board.setVmeBaseAddress(0x80003210);

        return board;
    }

}
