/*
 * Stand-in for CAEN's CAENDPPServer, the DPP server process CoMPASS starts as
 * "server/linux/CAENDPPServer <command port> <data port>" (launcher script: ../linux/CAENDPPServer).
 * It answers the "cae0" requests of it.caen.spectroscopy.DppClient on the command port (one client at a time),
 * simulates two unlicensed demo digitizers on USB links 0 and 1, reads its server and library definitions from
 * $DPPSERVER_XMLPATH/definitions.txt and prints STAT and END_OF_RUN lines on stdout.
 * The data port (server to plotter data) is not served.
 */
import it.caen.spectroscopy.packets.cae0.Cae0DppPayload;

import java.io.*;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.IntStream;

public class CAENDPPServer {

    /** Demo time of an unlicensed board, in seconds from its first connection. */
    static final double DEMO_SECONDS = 1800;
    /** STAT keys printed per enabled channel and their share of the input rate. */
    static final String[] STAT_KEYS = {"inputRate", "outputRate", "throughput", "pur", "sat"};
    static final double[] STAT_SHARES = {1, 0.97, 0.99, 0.02, 0.01};

    /** A parameter definition: supporting boards, default, unit, then range {min,max,step} or list category. */
    record Def(int code, String id, String boards, double def, int udm, double[] range, String cat) {}

    /** A simulated desktop digitizer; its link is its position in BOARDS, its handle its position in added. */
    static class Board {
        final String kind, model;
        final int family, serial, channels, amcMajor, amcMinor, bits, sampleNs, energyBits, hv;
        final Map<String, Double> values = new HashMap<>();
        final Map<Integer, Integer> registers = new HashMap<>();
        Long connectedAt;
        boolean running;
        long started;
        double[] counts;

        Board(String kind, String model, int family, int serial, int channels, int amcMajor, int amcMinor,
                int bits, int sampleNs, int energyBits, int hv) {
            this.kind = kind;
            this.model = model;
            this.family = family;
            this.serial = serial;
            this.channels = channels;
            this.amcMajor = amcMajor;
            this.amcMinor = amcMinor;
            this.bits = bits;
            this.sampleNs = sampleNs;
            this.energyBits = energyBits;
            this.hv = hv;
        }

        /** Board id as CoMPASS builds it: form factor (2 = desktop), family code, serial. */
        String id() {
            return "2-" + family + "-" + serial;
        }
    }

    /** USB link 0: DT5730 (family XX730) DPP-PSD; link 1: DT5781 (XX781) DPP-PHA with one HV channel per input. */
    static final Board[] BOARDS = {
        new Board("A", "DT5730", 11, 1234, 8, 0x88, 0x30, 14, 2, 16, 0),
        new Board("B", "DT5781", 13, 2345, 4, 0x80, 0x42, 14, 10, 15, 4)};

    static final Map<Integer, Def> DEFS = new HashMap<>();
    static final Map<String, Def> DEFS_BY_ID = new HashMap<>();
    static final Map<String, Integer> CATEGORY_CODES = new HashMap<>();
    static final Map<String, double[]> CATEGORIES = new HashMap<>();
    static final List<Board> added = new ArrayList<>();
    static final Random random = new Random();
    static String serverXml, libraryXml, savePath;
    static boolean autoTrigger, sorting;
    static List<String[]> replay;
    static long replayEnd;

    public static void main(String[] args) throws Exception {
        load(Paths.get(System.getenv().getOrDefault("DPPSERVER_XMLPATH", "."), "definitions.txt"));
        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
        Runtime.getRuntime().addShutdownHook(new Thread(() -> Runtime.getRuntime().halt(0)));
        out("CAENDPPServer stand-in listening on port " + args[0]);
        Executors.newSingleThreadScheduledExecutor().scheduleAtFixedRate(CAENDPPServer::tick, 1, 1, TimeUnit.SECONDS);
        while (true) {
            try (Socket socket = server.accept()) {
                serve(socket);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    static void out(String line) {
        System.out.println(line);
        System.out.flush();
    }

    static String tag(String name, Object body) {
        return "<" + name + ">" + body + "</" + name.split(" ")[0] + ">";
    }

    /** Reads the data file and builds the two definition documents. */
    static void load(Path file) throws IOException {
        Map<String, StringBuilder> sections = new LinkedHashMap<>();
        StringBuilder section = null;
        for (String line : Files.readAllLines(file)) {
            String[] t = line.trim().split("\\s+");
            if (t[0].isEmpty() || t[0].startsWith("#")) {
                continue;
            }
            if (t[0].startsWith("[")) {
                section = sections.computeIfAbsent(t[0].substring(1, t[0].length() - 1), k -> new StringBuilder());
            } else if (section == sections.get("ParameterValues")) {
                StringBuilder body = new StringBuilder();
                double[] values = new double[t.length - 1];
                for (int i = 1; i < t.length; i++) {
                    String[] idValue = t[i].split("=");
                    values[i - 1] = Double.parseDouble(idValue[1]);
                    body.append(tag(idValue[0], idValue[1]));
                }
                section.append(tag(t[0] + " code=\"" + CATEGORY_CODES.size() + "\"", body));
                CATEGORY_CODES.put(t[0], CATEGORY_CODES.size());
                CATEGORIES.put(t[0], values);
            } else {
                section.append(tag(t[0], t[1]));
                Def d = new Def(Integer.parseInt(t[1]), t[0], t[2],
                        t.length > 3 ? Double.parseDouble(t[3]) : 0, t.length > 4 ? Integer.parseInt(t[4]) : 0,
                        t.length == 8 ? new double[]{Double.parseDouble(t[5]), Double.parseDouble(t[6]), Double.parseDouble(t[7])} : null,
                        t.length == 6 ? t[5] : null);
                DEFS.put(d.code(), d);
                DEFS_BY_ID.put(d.id(), d);
            }
        }
        StringBuilder groups = new StringBuilder();
        sections.forEach((name, body) -> groups.append(name.equals("ParameterValues") ? "" : tag(name, body)));
        serverXml = tag("ServerDefinitions", tag("ServerParameters", groups));
        libraryXml = tag("Definitions", tag("ParameterValues", sections.get("ParameterValues")));
    }

    static void serve(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        while (true) {
            byte[] header = new byte[10];
            try {
                in.readFully(header);
            } catch (EOFException ex) {
                return;
            }
            ByteBuffer h = ByteBuffer.wrap(header);
            int command = h.getShort(6) & 0xFFFF;
            byte[] payload = new byte[h.getInt(2) - header.length];
            in.readFully(payload);
            if (command == 27) {
                continue; // CLIENT_DISCONNECT has no reply
            }
            Reply reply = new Reply();
            try {
                handle(command, h.getShort(8), new Cae0DppPayload(payload), reply);
            } catch (Exception ex) {
                ex.printStackTrace();
                reply = new Reply();
                reply.err = -1;
            }
            socket.getOutputStream().write(reply.packet(command));
        }
    }

    static synchronized void handle(int command, int count, Cae0DppPayload p, Reply r) throws IOException {
        switch (command) {
            case 1 -> autoTrigger = p.getBoolean();
            case 2 -> r.b(autoTrigger);
            case 4, 34 -> {
                int type = p.getShort(), link = p.getShort(), pid = p.getInt(), node = p.getShort(), base = p.getInt();
                Board b = type == 0 && node == 0 && base == 0 && link >= 0 && link < BOARDS.length ? BOARDS[link] : null;
                if (b == null) {
                    r.err = -7;
                } else if (command == 34) {
                    r.i(b.serial).str(b.model).i(b.amcMajor);
                } else {
                    if (!added.contains(b)) {
                        added.add(b);
                    }
                    if (b.connectedAt == null) {
                        b.connectedAt = System.nanoTime();
                    }
                    r.s(added.indexOf(b));
                }
            }
            case 6 -> {
                Board b = board(p.getInt(), r);
                if (b != null) {
                    r.str(b.model).i(Integer.parseInt(b.model.substring(2)))
                            .s(b.channels, 0, 4, 22, 0xB906, b.amcMajor, b.amcMinor, 0x2405)
                            .str("1").str("4.22_" + b.amcMajor + "." + b.amcMinor).str("INVALID LICENSE").i(b.serial)
                            .s(b.family, b.hv, 2, 1, b.bits, b.sampleNs, 0, 2, 2, b.energyBits, b.bits, 0);
                }
            }
            case 7 -> {
                Board b = board(p.getInt(), r);
                int address = hex(p.getString()), value = hex(p.getString());
                if (b != null) {
                    b.registers.put(address, value);
                }
            }
            case 8 -> {
                Board b = board(p.getInt(), r);
                int address = hex(p.getString());
                if (b != null) {
                    r.str(Integer.toHexString(b.registers.getOrDefault(address, 0)));
                }
            }
            case 9 -> {
                p.getInt(); // handle: -1, all boards
                p.getInt();
                p.getBoolean();
                start(p.getBoolean());
            }
            case 10 -> stop();
            case 12, 13, 14 -> parameter(command, count, p, r);
            case 19 -> {
                stop();
                added.clear();
            }
            case 29 -> sorting = p.getBoolean();
            case 21 -> savePath = p.getBoolean() ? p.getString() : null;
            case 22 -> {
                Path record = Paths.get(p.getString() + ".cae");
                if (Files.isReadable(record)) {
                    replay = Files.readAllLines(record).stream().filter(l -> !l.startsWith("#")).map(l -> l.split(" ")).toList();
                    r.shorts(IntStream.range(0, replay.size()).toArray());
                } else {
                    r.err = -34;
                }
            }
            case 25 -> r.chunks(serverXml);
            case 31 -> r.chunks(libraryXml);
            case 28 -> {
                Board b = board(p.getInt(), r);
                int n = p.getBoolean() || b == null ? 0 : b.channels;
                double[] p0p1 = new double[2 * n];
                for (int i = 0; i < n; i++) {
                    p0p1[2 * i] = 1 + 0.001 * i;
                    p0p1[2 * i + 1] = -0.5 * i;
                }
                r.shorts(new int[n]).d(p0p1);
            }
            case 33 -> {
                if (board(p.getInt(), r) != null) {
                    r.b(false).i(0).i(0);
                }
            }
            default -> r.err = -9; // a command this stand-in doesn't know
        }
    }

    static int hex(String text) {
        return Integer.parseUnsignedInt(text.split("/")[0].replaceFirst("^0[xX]", ""), 16);
    }

    static Board board(int handle, Reply r) {
        if (handle >= 0 && handle < added.size()) {
            return added.get(handle);
        }
        r.err = -11;
        return null;
    }

    /** PARAMETER_SET (12), PARAMETER_GET (13) and PARAMETER_INFO_GET (14); the index is present when count says so. */
    static void parameter(int command, int count, Cae0DppPayload p, Reply r) throws IOException {
        Board b = board(p.getInt(), r);
        Def d = DEFS.get(p.getInt());
        int index = count == (command == 12 ? 4 : 3) ? p.getInt() : -1;
        if (b == null) {
            return;
        }
        if (d == null || !d.boards().contains(b.kind)) {
            r.err = -10;
        } else if (command == 12) {
            double value = p.getDouble();
            b.values.put(d.code() + ":" + index, value);
            r.d(value);
        } else {
            if (command == 13) {
                r.d(value(b, d, index));
            }
            r.s(d.udm(), d.cat() == null ? 0 : 1);
            if (d.cat() == null) {
                r.d(d.range());
            } else {
                r.i(CATEGORY_CODES.get(d.cat())).d(CATEGORIES.get(d.cat()));
            }
        }
    }

    static double stored(Board b, String id, int index) {
        Def d = DEFS_BY_ID.get(id);
        return b.values.getOrDefault(d.code() + ":" + index, d.def());
    }

    /** Seconds of demo time the board has left; at 0 it acquires nothing more. */
    static double demoLeft(Board b) {
        return Math.max(0, DEMO_SECONDS - (System.nanoTime() - b.connectedAt) / 1e9);
    }

    /** Current value; the time bomb counts down, HV monitors follow the channel's ON parameter. */
    static double value(Board b, Def d, int index) {
        return switch (d.id()) {
            case "SRV_PARAM_TIMEBOMBDOWNCOUNTER" -> demoLeft(b);
            case "SRV_PARAM_ACQRUNNING" -> b.running ? 1 : 0;
            case "SRV_PARAM_HVCH_STATUS" -> stored(b, "SRV_PARAM_HVCH_ON", index);
            case "SRV_PARAM_HVCH_VMON" -> stored(b, "SRV_PARAM_HVCH_ON", index) * stored(b, "SRV_PARAM_HVCH_VSET", index);
            case "SRV_PARAM_HVCH_IMON" -> stored(b, "SRV_PARAM_HVCH_ON", index) * stored(b, "SRV_PARAM_HVCH_VSET", index) / 10;
            default -> stored(b, d.id(), index);
        };
    }

    /** CHANNEL_ACQ_START: replays the loaded run if no board is connected, else starts the boards. */
    static void start(boolean realtime) {
        if (added.isEmpty() && replay != null) {
            replayEnd = System.currentTimeMillis() + (long) (realtime ? 1000 * Double.parseDouble(replay.get(0)[1]) : 1000);
            return;
        }
        for (Board b : added) {
            b.running = true;
            b.started = System.currentTimeMillis();
            b.counts = new double[b.channels];
        }
    }

    /** CHANNEL_ACQ_STOP: stops the boards and, if the run is saved, writes its record to the save path + ".cae". */
    static void stop() throws IOException {
        replayEnd = 0;
        StringBuilder record = new StringBuilder();
        for (Board b : added) {
            if (b.running) {
                b.running = false;
                record.append(b.id()).append(' ').append((System.currentTimeMillis() - b.started) / 1000.0);
                for (double c : b.counts) {
                    record.append(' ').append(Math.round(c));
                }
                record.append('\n');
            }
        }
        if (savePath != null && record.length() > 0) {
            Path file = Paths.get(savePath + ".cae");
            Files.createDirectories(file.getParent());
            Files.writeString(file, "# CAENDPPServer stand-in run record: boardId seconds events-per-channel\n" + record);
        }
    }

    /**
     * Every second: STAT lines of running boards with demo time left (with sorting on, also of the virtual channel,
     * the sum of all channels) and of the replayed run, END_OF_RUN when the replay ends.
     */
    static synchronized void tick() {
        double virtual = 0;
        for (Board b : added) {
            if (b.running && demoLeft(b) > 0) {
                double[] rates = new double[b.channels];
                for (int c = 0; c < b.channels; c++) {
                    rates[c] = stored(b, "SRV_PARAM_CH_ENABLED", c) == 0 ? 0 : 1000 * (c + 1) * (0.9 + 0.2 * random.nextDouble());
                    b.counts[c] += rates[c];
                }
                stat(b.id(), rates);
                virtual += Arrays.stream(rates).sum();
            }
        }
        if (sorting && virtual > 0) {
            out("STAT:-1::virtualChannelInputRate:" + virtual);
            out("STAT:-1::virtualChannelOutputRate:" + virtual * STAT_SHARES[1]);
        }
        if (replayEnd != 0) {
            for (String[] record : replay) {
                double[] rates = new double[record.length - 2];
                for (int c = 0; c < rates.length; c++) {
                    rates[c] = Long.parseLong(record[c + 2]) / Math.max(Double.parseDouble(record[1]), 1);
                }
                stat(record[0], rates);
            }
            if (System.currentTimeMillis() >= replayEnd) {
                replayEnd = 0;
                out("END_OF_RUN");
            }
        }
    }

    /** Prints the STAT lines of a board for the channels with a rate and its readout rate in bytes/s. */
    static void stat(String id, double[] rates) {
        double readout = 0;
        for (int c = 0; c < rates.length; c++) {
            for (int k = 0; k < STAT_KEYS.length && rates[c] > 0; k++) {
                out("STAT:" + id + ":" + c + ":" + STAT_KEYS[k] + ":" + rates[c] * STAT_SHARES[k]);
            }
            readout += 16 * rates[c] * STAT_SHARES[1];
        }
        out("STAT:" + id + "::readoutRate:" + readout);
    }

    /** A reply: the i16 error code, then elements; a double (3 wire elements) counts as one. */
    static class Reply {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream o = new DataOutputStream(bytes);
        int err, count = 1;

        Reply element(int type, int n) throws IOException {
            o.writeShort(type);
            o.writeShort(n);
            count++;
            return this;
        }

        Reply b(boolean v) throws IOException {
            element(0, 1).o.writeByte(v ? 1 : 0);
            return this;
        }

        Reply i(int v) throws IOException {
            element(4, 1).o.writeInt(v);
            return this;
        }

        /** Each value as its own i16 element. */
        Reply s(int... values) throws IOException {
            for (int v : values) {
                element(2, 1).o.writeShort(v);
            }
            return this;
        }

        /** One i16 array element. */
        Reply shorts(int... values) throws IOException {
            element(2, values.length);
            for (int v : values) {
                o.writeShort(v);
            }
            return this;
        }

        Reply str(String v) throws IOException {
            element(0, v.length()).o.writeBytes(v);
            return this;
        }

        Reply chunks(String xml) throws IOException {
            for (int i = 0; i < xml.length(); i += 32000) {
                str(xml.substring(i, Math.min(xml.length(), i + 32000)));
            }
            return this;
        }

        /** Doubles as frexp-like mantissa (i64, 2^60 scale), exponent (i16) and classification (u8) arrays. */
        Reply d(double... values) throws IOException {
            element(7, values.length);
            for (double v : values) {
                o.writeLong(v == 0 || Double.isNaN(v) ? 1 : Double.isInfinite(v) ? (long) Math.signum(v) : (long) Math.scalb(v, 60 - exponent(v)));
            }
            o.writeShort(2);
            o.writeShort(values.length);
            for (double v : values) {
                o.writeShort(v == 0 || !Double.isFinite(v) ? 0 : exponent(v));
            }
            o.writeShort(0);
            o.writeShort(values.length);
            for (double v : values) {
                o.writeByte(v == 0 ? 0 : Double.isInfinite(v) ? 1 : Double.isNaN(v) ? 2 : Math.abs(v) < Double.MIN_NORMAL ? 4 : 3);
            }
            return this;
        }

        static int exponent(double v) {
            return Math.getExponent(v) + 1;
        }

        byte[] packet(int command) throws IOException {
            ByteArrayOutputStream packet = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(packet);
            d.writeShort(0xCAE0);
            d.writeInt(16 + bytes.size());
            d.writeShort(command);
            d.writeShort(count);
            d.writeShort(2);
            d.writeShort(1);
            d.writeShort(err);
            bytes.writeTo(d);
            return packet.toByteArray();
        }
    }
}
