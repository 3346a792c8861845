/*
 * Converts configuration mementos and parameter descriptor lists to and from XML text, stores them
 * in files, and builds the default catalogue of parameter descriptors. The static save and load
 * use one shared JAXB marshaller and one shared string file controller. Save marshals first and
 * then writes; load reads the whole file and then unmarshals. createDefaultParameterDescriptorList
 * creates descriptors one after another in category blocks, configures each through setters and
 * appends it with a running priority counter, so list order and priorities follow the order of the
 * code. The instance methods saveDescriptors and loadDescriptors do the same XML round trip for a
 * descriptor list wrapped in ParameterDescriptorList, building a new marshaller and file
 * controller on every call.
 */
package it.caen.compass.controller.configuration;

import it.caen.compass.controller.io.IoController;
import it.caen.compass.controller.io.StringIoController;
import it.caen.compass.controller.persistence.JaxbXmlMarshaller;
import it.caen.compass.controller.persistence.Marshaller;
import it.caen.compass.model.Board;
import it.caen.compass.model.mementos.ConfigurationMemento;
import it.caen.compass.model.parameters.ParameterCategory;
import it.caen.compass.model.parameters.ParameterDescriptor;
import it.caen.compass.model.parameters.ParameterDescriptorFactory;
import it.caen.compass.model.parameters.ParameterDescriptorList;
import it.caen.compass.model.parameters.ParameterLevel;
import it.caen.compass.model.parameters.ParameterType;
import it.caen.compass.model.parameters.udm.UnitOfMeasure;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes configurations to XML.
 *
 */
public class ConfigurationController {

    /**
     * Single string file controller created when the class loads and shared by the static save and
     * load; the instance descriptor methods further down create their own controller instead of
     * using this one.
     */
    private static final IoController<String> IO = new StringIoController();

    /**
     * Typed to ConfigurationMemento only and created once, then reused by every static save and
     * load. Because of that type, the descriptor methods cannot pass a ParameterDescriptorList to
     * it and build a separate marshaller.
     */
    private static final Marshaller<ConfigurationMemento> MARSHALLER = new JaxbXmlMarshaller<>(
            ConfigurationMemento.class);

    /**
     * Marshall and saves passed memento to file.
     *
     * @param path
     *            to the file
     * @param configuration
     *            to save
     * @throws IOException
     *             in case of problem
     */
    public static void save(Path path, ConfigurationMemento configuration) throws IOException {

        // The marshall call is evaluated before IO.save is invoked, so if marshalling throws, the
        // target file is never opened or written.
        IO.save(path, MARSHALLER.marshall(configuration));
    }

    /**
     * Loads and unmarshalls memento from file.
     *
     * @param path
     *            to the file
     * @throws IOException
     *             in case of problem
     */
    public static ConfigurationMemento load(Path path) throws IOException {

        // The whole file is read into one string before any parsing; a read failure surfaces as
        // IOException before the marshaller is used.
        String string = IO.load(path);
        // The memento returned is exactly what the shared marshaller builds from the text; this
        // method adds no checks on its content.
        return MARSHALLER.unmarshall(string);
    }

    /**
     * Creates default parameter descriptor list
     *
     * @return a list of parameter descriptors
     */
    public static List<ParameterDescriptor> createDefaultParameterDescriptorList() {

        // Despite the name, this is an ArrayList: insertion order is kept and is the order callers
        // receive, and nothing here rejects a second descriptor with the same name.
        List<ParameterDescriptor> set = new ArrayList<>();
        ParameterCategory category;
        // Reused for every descriptor: each create call reassigns it, so a setter meant for a
        // descriptor must sit between its create call and the next one, or it will configure the
        // wrong object.
        ParameterDescriptor p;
        // Post-incremented once per descriptor, so the first one gets 0, the second 1, and so on.
        // Inserting or removing a block shifts the priority of every descriptor after it, except
        // in the trigger mask group, which shares one value.
        int priority = 0;

        // Each category block assigns this variable once, and every descriptor created until the
        // next assignment is filed under it.
        category = ParameterCategory.HV;

        // This descriptor and the later VMON, IMON and STATUS entries all get read-only, transient
        // and monitor together. The settable entries in this block, such as VSET and the ramps,
        // get none of these three flags.
        p = ParameterDescriptorFactory.createStringDescriptor(//
                "SRV_PARAM_HVCH_POLARITY", category);
        p.setVisible(true);
        p.setReadOnly(true);
        p.setReadFromAllChannels(true);
        p.setTransient(true);
        p.setMonitor(true);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createBooleanDescriptor(//
                "SRV_PARAM_HVCH_ON", category);
        p.setVisible(true);
        // This is the only descriptor in the whole list given setReadAtConnection; it is also the
        // only entry in this block without setReadFromAllChannels apart from the monitored ones.
        p.setReadAtConnection(true);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createDoubleDescriptor(//
                "SRV_PARAM_HVCH_VSET", category);
        p.setVisible(true);
        // Display precision differs by quantity in this block: VSET and VMON use 1 digit; RAMPUP,
        // RAMPDOWN and VMAX use 0; ISET and IMON use 2.
        p.setFractionalDigits(1);
        p.setReadFromAllChannels(true);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createDoubleDescriptor(//
                "SRV_PARAM_HVCH_VMON", category);
        p.setFractionalDigits(1);
        p.setVisible(true);
        p.setReadOnly(true);
        p.setTransient(true);
        p.setMonitor(true);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createDoubleDescriptor(//
                "SRV_PARAM_HVCH_RAMPUP", category);
        p.setVisible(true);
        p.setFractionalDigits(0);
        p.setReadFromAllChannels(true);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createDoubleDescriptor(//
                "SRV_PARAM_HVCH_RAMPDOWN", category);
        p.setVisible(true);
        p.setFractionalDigits(0);
        p.setReadFromAllChannels(true);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createDoubleDescriptor(//
                "SRV_PARAM_HVCH_VMAX", category);
        p.setVisible(true);
        p.setFractionalDigits(0);
        p.setReadFromAllChannels(true);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createDoubleDescriptor(//
                "SRV_PARAM_HVCH_ISET", category);
        p.setVisible(true);
        p.setFractionalDigits(2);
        p.setReadFromAllChannels(true);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createDoubleDescriptor(//
                "SRV_PARAM_HVCH_IMON", category);
        p.setFractionalDigits(2);
        p.setVisible(true);
        p.setReadOnly(true);
        p.setTransient(true);
        p.setMonitor(true);
        p.setPriority(priority++);
        set.add(p);

        // STATUS is a double descriptor with no setFractionalDigits call, unlike the other HV
        // doubles, so its precision is whatever the factory gives it.
        p = ParameterDescriptorFactory.createDoubleDescriptor(//
                "SRV_PARAM_HVCH_STATUS", category);
        p.setVisible(true);
        p.setReadOnly(true);
        p.setTransient(true);
        p.setMonitor(true);
        p.setPriority(priority++);
        set.add(p);

        // -------- MISC ------------
        category = ParameterCategory.MISC;

        // In the MISC block most entries call setLevel(ParameterLevel.BOARD). The entries without
        // that call, namely the channel label, the two fake-event flags, the extras option and the
        // channel ADC temperature, keep the factory's level.
        p = ParameterDescriptorFactory.createBooleanDescriptor(//
                "SRV_PARAM_ACQRUNNING", category);
        // This entry is read-only but not transient or monitored, unlike the temperature entries
        // further down that carry all three flags.
        p.setReadOnly(true);
        p.setLevel(ParameterLevel.BOARD);
        p.setVisible(false);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createBooleanDescriptor(//
                "SRV_PARAM_ENERGY", category);
        p.setLevel(ParameterLevel.BOARD);
        p.setVisible(false);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createBooleanDescriptor(//
                "SRV_PARAM_EXTRAS", category);
        p.setLevel(ParameterLevel.BOARD);
        p.setVisible(false);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createBooleanDescriptor(//
                "SRV_PARAM_TIMETAG", category);
        p.setLevel(ParameterLevel.BOARD);
        p.setVisible(false);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createBooleanDescriptor(//
                "SRV_PARAM_WAVEFORMS", category);
        p.setLevel(ParameterLevel.BOARD);
        p.setVisible(false);
        p.setPriority(priority++);
        set.add(p);

        // The label descriptor gets an extra string argument, "CH", passed to the factory. Every
        // name beginning with SW_ in this list is flagged with setSoftware(true), and no SRV_ name
        // is.
        p = ParameterDescriptorFactory.createStringDescriptor(//
                "SW_PARAMETER_CH_LABEL", category, "CH");
        p.setLocalized(false);
        p.setSoftware(true);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createStringDescriptor(//
                "SRV_PARAM_IOLEVEL", category);
        p.setLevel(ParameterLevel.BOARD);
        p.setPriority(priority++);
        set.add(p);

        // This is a hidden, board-level, read-only monitor with zero fractional digits. It uses
        // the same flag combination as the temperatures below, except that it is not visible.
        p = ParameterDescriptorFactory.createDoubleDescriptor(//
                "SRV_PARAM_TIMEBOMBDOWNCOUNTER", category);
        p.setFractionalDigits(0);
        p.setReadOnly(true);
        p.setMonitor(true);
        p.setTransient(true);
        p.setVisible(false);
        p.setLevel(ParameterLevel.BOARD);
        p.setPriority(priority++);
        set.add(p);

        // This is a plain board-level double with zero fractional digits; it sets no visibility or
        // read-only flags.
        p = ParameterDescriptorFactory.createDoubleDescriptor(//
                "SRV_PARAM_EVENTAGGR", category);
        p.setFractionalDigits(0);
        p.setLevel(ParameterLevel.BOARD);
        p.setPriority(priority++);
        set.add(p);

        // The two fake-event flags and the extras option below are hidden but have no setLevel
        // call, unlike the hidden board-level booleans above.
        p = ParameterDescriptorFactory.createBooleanDescriptor(//
                "SRV_PARAM_CH_FAKEEVT_TTRESET_EN", category);
        p.setVisible(false);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createBooleanDescriptor(//
                "SRV_PARAM_CH_FAKEEVT_TTROLL_EN", category);
        p.setVisible(false);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createStringDescriptor(//
                "SRV_PARAM_CH_EXTRAS_OPT", category);
        p.setVisible(false);
        p.setPriority(priority++);
        set.add(p);

        // The four temperature blocks starting here share the same settings: zero digits, board
        // level, visible, read-only, transient and monitor. The channel ADC temperature that
        // follows repeats these settings without the board level.
        p = ParameterDescriptorFactory.createDoubleDescriptor(//
                "SRV_PARAM_FIRST_ADC_TEMPERATURE", category);
        p.setFractionalDigits(0);
        p.setLevel(ParameterLevel.BOARD);
        p.setVisible(true);
        p.setReadOnly(true);
        p.setTransient(true);
        p.setMonitor(true);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createDoubleDescriptor(//
                "SRV_PARAM_LAST_ADC_TEMPERATURE", category);
        p.setFractionalDigits(0);
        p.setLevel(ParameterLevel.BOARD);
        p.setVisible(true);
        p.setReadOnly(true);
        p.setTransient(true);
        p.setMonitor(true);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createDoubleDescriptor(//
                "SRV_PARAM_CORE_TEMPERATURE", category);
        p.setFractionalDigits(0);
        p.setLevel(ParameterLevel.BOARD);
        p.setVisible(true);
        p.setReadOnly(true);
        p.setTransient(true);
        p.setMonitor(true);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createDoubleDescriptor(//
                "SRV_PARAM_DCDC_TEMPERATURE", category);
        p.setFractionalDigits(0);
        p.setLevel(ParameterLevel.BOARD);
        p.setVisible(true);
        p.setReadOnly(true);
        p.setTransient(true);
        p.setMonitor(true);
        p.setPriority(priority++);
        set.add(p);

        // This is the only temperature entry with no setLevel call, which keeps the factory's
        // level instead of BOARD.
        p = ParameterDescriptorFactory.createDoubleDescriptor(//
                "SRV_PARAM_CH_ADC_TEMPERATURE", category);
        p.setFractionalDigits(0);
        p.setVisible(true);
        p.setReadOnly(true);
        p.setTransient(true);
        p.setMonitor(true);
        p.setPriority(priority++);
        set.add(p);

        // ---------- INPUT ---------------------
        category = ParameterCategory.INPUT;

        // INPUT block. It contains CH_ and GR_ pairs, and every GR_ name anywhere in this list
        // gets ParameterLevel.GROUP, while the matching CH_ twin has no setLevel call.
        p = ParameterDescriptorFactory.createBooleanDescriptor(//
                "SRV_PARAM_CH_ENABLED", category);
        p.setPriority(priority++);
        set.add(p);

        // Board-level string descriptor; it is the only non-numeric board entry in this block
        // apart from the ADC and fine-resolution enable flags further down.
        p = ParameterDescriptorFactory.createStringDescriptor(//
                "SRV_PARAM_WAVEFORM_DOWNSAMPLING", category);
        p.setLevel(ParameterLevel.BOARD);
        p.setPriority(priority++);
        set.add(p);

        // This block and the next are board-level doubles with zero digits; the CH_ and GR_
        // pretrigger variants follow with their own levels.
        p = ParameterDescriptorFactory.createDoubleDescriptor(//
                "SRV_PARAM_RECLEN", category);
        p.setFractionalDigits(0);
        p.setLevel(ParameterLevel.BOARD);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createDoubleDescriptor(//
                "SRV_PARAM_PRETRG", category);
        p.setFractionalDigits(0);
        p.setLevel(ParameterLevel.BOARD);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createDoubleDescriptor(//
                "SRV_PARAM_CH_PRETRG", category);
        p.setFractionalDigits(0);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createDoubleDescriptor(//
                "SRV_PARAM_GR_PRETRG", category);
        p.setFractionalDigits(0);
        p.setLevel(ParameterLevel.GROUP);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createStringDescriptor(//
                "SRV_PARAM_CH_POLARITY", category);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createStringDescriptor(//
                "SRV_PARAM_GR_POLARITY", category);
        p.setLevel(ParameterLevel.GROUP);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createStringDescriptor(//
                "SRV_PARAM_CH_BLINE_NSMEAN", category);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createStringDescriptor(//
                "SRV_PARAM_GR_BLINE_NSMEAN", category);
        p.setLevel(ParameterLevel.GROUP);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createDoubleDescriptor(//
                "SRV_PARAM_CH_BLINE_FIXED", category);
        p.setFractionalDigits(0);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createDoubleDescriptor(//
                "SRV_PARAM_GR_BLINE_FIXED", category);
        p.setFractionalDigits(0);
        p.setLevel(ParameterLevel.GROUP);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createDoubleDescriptor(//
                "SRV_PARAM_CH_BLINE_DCOFFSET", category);
        // The two DC offset descriptors of the pair differ in precision: the CH_ one shows 3
        // fractional digits and the GR_ one shows 1.
        p.setFractionalDigits(3);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createDoubleDescriptor(//
                "SRV_PARAM_GR_BLINE_DCOFFSET", category);
        p.setFractionalDigits(1);
        p.setLevel(ParameterLevel.GROUP);
        p.setPriority(priority++);
        set.add(p);

        // hidden calibration parameters
        p = ParameterDescriptorFactory.createDoubleDescriptor(//
                "SRV_PARAM_CH_DC_OFFSET_CALIBRATION_P0", category);
        // The four calibration doubles here are hidden and have no setFractionalDigits call. Only
        // the GR_ pair sets GROUP level, following the same GR_ rule as the rest of the list.
        p.setVisible(false);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createDoubleDescriptor(//
                "SRV_PARAM_CH_DC_OFFSET_CALIBRATION_P1", category);
        p.setVisible(false);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createDoubleDescriptor(//
                "SRV_PARAM_GR_DC_OFFSET_CALIBRATION_P0", category);
        p.setVisible(false);
        p.setLevel(ParameterLevel.GROUP);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createDoubleDescriptor(//
                "SRV_PARAM_GR_DC_OFFSET_CALIBRATION_P1", category);
        p.setVisible(false);
        p.setLevel(ParameterLevel.GROUP);
        p.setPriority(priority++);
        set.add(p);

        // This is a visible channel double with zero digits; it is placed after the hidden
        // calibration block, so its priority follows those four entries.
        p = ParameterDescriptorFactory.createDoubleDescriptor(//
                "SRV_PARAM_CH_DCOFFSET_CORR", category);
        p.setFractionalDigits(0);
        p.setPriority(priority++);
        set.add(p);

        // The two board-level enable flags in this block sit among channel-level string
        // descriptors; only setLevel distinguishes them.
        p = ParameterDescriptorFactory.createBooleanDescriptor(//
                "SRV_PARAM_ADCCALIB_ONSTART_ENABLE", category);
        p.setLevel(ParameterLevel.BOARD);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createStringDescriptor(//
                "SRV_PARAM_CH_INDYN", category);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createStringDescriptor(//
                "SRV_PARAM_CH_COARSE_GAIN", category);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createBooleanDescriptor(//
                "SRV_PARAM_ANALOGTR_FINERES_ENABLE", category);
        p.setLevel(ParameterLevel.BOARD);
        p.setPriority(priority++);
        set.add(p);

        // --------- DISCRIMINATION ------------
        category = ParameterCategory.DISCRIMINATOR;

        // DISCRIMINATOR block. Most entries are channel-level strings or zero-digit doubles; the
        // board-level TRG_HOLDOFF and the GR_ holdoff and smoothing entries are the exceptions.
        p = ParameterDescriptorFactory.createStringDescriptor(//
                "SRV_PARAM_CH_DISCR_MODE", category);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createDoubleDescriptor(//
                "SRV_PARAM_CH_THRESHOLD", category);
        p.setFractionalDigits(0);
        p.setPriority(priority++);
        set.add(p);

        // There are three holdoff variants: plain, which is board level; CH_, which has no level
        // call; and GR_, which is group level. Each variant takes its own priority slot in that
        // order.
        p = ParameterDescriptorFactory.createDoubleDescriptor(//
                "SRV_PARAM_TRG_HOLDOFF", category);
        p.setFractionalDigits(0);
        p.setLevel(ParameterLevel.BOARD);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createDoubleDescriptor(//
                "SRV_PARAM_CH_TRG_HOLDOFF", category);
        p.setFractionalDigits(0);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createDoubleDescriptor(//
                "SRV_PARAM_GR_TRG_HOLDOFF", category);
        p.setFractionalDigits(0);
        p.setLevel(ParameterLevel.GROUP);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createStringDescriptor(//
                "SRV_PARAM_CH_TTF_SMOOTHING", category);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createDoubleDescriptor(//
                "SRV_PARAM_CH_TTF_DELAY", category);
        p.setFractionalDigits(0);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createDoubleDescriptor(//
                "SRV_PARAM_CH_FAST_TRIANG_RISE", category);
        p.setFractionalDigits(0);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createDoubleDescriptor(//
                "SRV_PARAM_CH_CFD_DELAY", category);
        p.setFractionalDigits(0);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createStringDescriptor(//
                "SRV_PARAM_CH_CFD_FRACTION", category);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createStringDescriptor(//
                "SRV_PARAM_CH_CFD_SMOOTHEXP", category);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createStringDescriptor(//
                "SRV_PARAM_GR_SMOOTH_INPUT", category);
        p.setLevel(ParameterLevel.GROUP);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createStringDescriptor(//
                "SRV_PARAM_CH_SMOOTH_FACTOR", category);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createBooleanDescriptor(//
                "SRV_PARAM_CH_CHARGESMOOTH_ENABLE", category);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createBooleanDescriptor(//
                "SRV_PARAM_CH_TIMEFILTSMOOTH_ENABLE", category);
        p.setPriority(priority++);
        set.add(p);

        // QDC
        category = ParameterCategory.QDC;

        // QDC block. Each gain, gate, gate-pre and pedestal setting has a CH_ and GR_ pair, while
        // GATESHORT and the two CHARGE pedestals exist only as CH_ entries.
        p = ParameterDescriptorFactory.createStringDescriptor(//
                "SRV_PARAM_CH_ENERGY_COARSE_GAIN", category);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createStringDescriptor(//
                "SRV_PARAM_GR_ENERGY_COARSE_GAIN", category);
        p.setLevel(ParameterLevel.GROUP);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createDoubleDescriptor(//
                "SRV_PARAM_CH_GATE", category);
        p.setFractionalDigits(0);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createDoubleDescriptor(//
                "SRV_PARAM_GR_GATE", category);
        p.setFractionalDigits(0);
        p.setLevel(ParameterLevel.GROUP);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createDoubleDescriptor(//
                "SRV_PARAM_CH_GATESHORT", category);
        p.setFractionalDigits(0);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createDoubleDescriptor(//
                "SRV_PARAM_CH_GATEPRE", category);
        p.setFractionalDigits(0);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createDoubleDescriptor(//
                "SRV_PARAM_GR_GATEPRE", category);
        p.setFractionalDigits(0);
        p.setLevel(ParameterLevel.GROUP);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createBooleanDescriptor(//
                "SRV_PARAM_CH_PEDESTAL_EN", category);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createBooleanDescriptor(//
                "SRV_PARAM_GR_PEDESTAL_EN", category);
        p.setLevel(ParameterLevel.GROUP);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createDoubleDescriptor(//
                "SRV_PARAM_CH_CHARGE_PEDESTAL", category);
        p.setFractionalDigits(0);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createDoubleDescriptor(//
                "SRV_PARAM_CH_CHARGESHORT_PEDESTAL", category);
        p.setFractionalDigits(0);
        p.setPriority(priority++);
        set.add(p);

        // -------------- TRAPEZOID ---------------------
        category = ParameterCategory.TRAPEZOID;

        // TRAPEZOID block. TRISE, TFLAT, POLEZERO and PEAK_HOLDOFF call setScaleOffset(3) instead
        // of setFractionalDigits, while PEAKING and ENERGY_FINE_GAIN set digits directly.
        p = ParameterDescriptorFactory.createDoubleDescriptor(//
                "SRV_PARAM_CH_TRAP_TRISE", category);
        p.setScaleOffset(3);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createDoubleDescriptor(//
                "SRV_PARAM_CH_TRAP_TFLAT", category);
        p.setScaleOffset(3);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createDoubleDescriptor(//
                "SRV_PARAM_CH_TRAP_POLEZERO", category);
        p.setScaleOffset(3);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createDoubleDescriptor(//
                "SRV_PARAM_CH_TRAP_PEAKING", category);
        p.setFractionalDigits(1);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createStringDescriptor(//
                "SRV_PARAM_CH_PEAK_NSMEAN", category);
        p.setFractionalDigits(0);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createDoubleDescriptor(//
                "SRV_PARAM_CH_PEAK_HOLDOFF", category);
        p.setScaleOffset(3);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createDoubleDescriptor(//
                "SRV_PARAM_CH_ENERGY_FINE_GAIN", category);
        p.setFractionalDigits(3);
        p.setPriority(priority++);
        set.add(p);

        // ---------------- SPECTRA ------------------------
        category = ParameterCategory.SPECTRA;

        // SPECTRA block. NBINS is a string descriptor, whereas the software bin counts below are
        // doubles that receive value arrays from Board.
        p = ParameterDescriptorFactory.createStringDescriptor(//
                "SRV_PARAM_CH_SPECTRUM_NBINS", category);
        p.setPriority(priority++);
        set.add(p);

        // Board.PSDBINVALUES is handed to the factory here, while the distribution and difference
        // bin counts pass Board.TIMEBINVALUES. All of these bin counts are software, board-level
        // entries with zero digits.
        p = ParameterDescriptorFactory.createDoubleDescriptor(//
                "SW_PARAMETER_PSDBINCOUNT", category, Board.PSDBINVALUES);
        p.setFractionalDigits(0);
        p.setSoftware(true);
        p.setLevel(ParameterLevel.BOARD);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createDoubleDescriptor(//
                "SW_PARAMETER_DISTRIBUTION_BINCOUNT", category, Board.TIMEBINVALUES);
        p.setFractionalDigits(0);
        p.setSoftware(true);
        p.setLevel(ParameterLevel.BOARD);
        p.setPriority(priority++);
        set.add(p);

        // T0 uses the two-argument factory call, whereas T1 uses the five-argument overload ending
        // in 1E06. Apart from that, the pair set the same unit, scale offset, three digits, board
        // level and software flag.
        p = ParameterDescriptorFactory.createDoubleDescriptor(//
                "SW_PARAMETER_TIME_DISTRIBUTION_CH_T0", category);
        // UnitOfMeasure.NANOS.name() yields the string "NANOS", the same literal that the time cut
        // descriptors in the REJECTIONS block pass directly. Renaming the enum constant would
        // change only the entries that use name().
        p.setUdm(UnitOfMeasure.NANOS.name());
        p.setScaleOffset(3);
        p.setFractionalDigits(3);
        p.setLevel(ParameterLevel.BOARD);
        p.setSoftware(true);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createDoubleDescriptor(//
                "SW_PARAMETER_TIME_DISTRIBUTION_CH_T1", category, Double.MIN_VALUE, Double.MAX_VALUE, 1E06);
        p.setUdm(UnitOfMeasure.NANOS.name());
        p.setScaleOffset(3);
        p.setFractionalDigits(3);
        p.setLevel(ParameterLevel.BOARD);
        p.setSoftware(true);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createDoubleDescriptor(//
                "SW_PARAMETER_DIFFERENCE_BINCOUNT", category, Board.TIMEBINVALUES);
        p.setFractionalDigits(0);
        p.setSoftware(true);
        p.setLevel(ParameterLevel.BOARD);
        p.setPriority(priority++);
        set.add(p);

        // The difference pair ends their factory calls with -1000 and 1000, which are symmetric
        // about zero. Unlike the distribution pair above, they use zero digits and no scale
        // offset.
        p = ParameterDescriptorFactory.createDoubleDescriptor(//
                "SW_PARAMETER_TIME_DIFFERENCE_CH_T0", category, Double.MIN_VALUE, Double.MAX_VALUE, -1000d);
        p.setFractionalDigits(0);
        p.setUdm(UnitOfMeasure.NANOS.name());
        p.setLevel(ParameterLevel.BOARD);
        p.setSoftware(true);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createDoubleDescriptor(//
                "SW_PARAMETER_TIME_DIFFERENCE_CH_T1", category, Double.MIN_VALUE, Double.MAX_VALUE, 1000d);
        p.setFractionalDigits(0);
        p.setUdm(UnitOfMeasure.NANOS.name());
        p.setLevel(ParameterLevel.BOARD);
        p.setSoftware(true);
        p.setPriority(priority++);
        set.add(p);

        // Indexing element 3 requires Board.SCATTERBINVALUES to hold at least four entries;
        // otherwise an ArrayIndexOutOfBoundsException aborts this method and no list is returned.
        // The three 2D bin counts all use the same element and array.
        p = ParameterDescriptorFactory.createDoubleDescriptor(//
                "SW_PARAMETER_E2D_BINCOUNT", category, Board.SCATTERBINVALUES[3], Board.SCATTERBINVALUES);
        p.setFractionalDigits(0);
        p.setSoftware(true);
        p.setLevel(ParameterLevel.BOARD);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createDoubleDescriptor(//
                "SW_PARAMETER_PSD2D_BINCOUNT", category, Board.SCATTERBINVALUES[3], Board.SCATTERBINVALUES);
        p.setFractionalDigits(0);
        p.setSoftware(true);
        p.setLevel(ParameterLevel.BOARD);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createDoubleDescriptor(//
                "SW_PARAMETER_TOF2D_BINCOUNT", category, Board.SCATTERBINVALUES[3], Board.SCATTERBINVALUES);
        p.setFractionalDigits(0);
        p.setSoftware(true);
        p.setLevel(ParameterLevel.BOARD);
        p.setPriority(priority++);
        set.add(p);

        // ------------ ENERGY CALIBRATION ---------

        category = ParameterCategory.ENERGY_CALIBRATION;

        // ENERGY_CALIBRATION block. The three coefficients pass 0, 1 and 0 as their last factory
        // argument, and none of them sets a level or fractional digits.
        p = ParameterDescriptorFactory.createDoubleDescriptor(//
                "SW_PARAMETER_CH_ENERGY_CALIBRATION_P0", category, Double.MIN_VALUE, Double.MAX_VALUE, 0d);
        p.setSoftware(true);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createDoubleDescriptor(//
                "SW_PARAMETER_CH_ENERGY_CALIBRATION_P1", category, Double.MIN_VALUE, Double.MAX_VALUE, 1d);
        // P1 also receives setDefaultValue(1d) right after being created with 1 as its last
        // factory argument; P0 and P2 get no such call.
        p.setDefaultValue(1d);
        p.setSoftware(true);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createDoubleDescriptor(//
                "SW_PARAMETER_CH_ENERGY_CALIBRATION_P2", category, Double.MIN_VALUE, Double.MAX_VALUE, 0d);
        p.setSoftware(true);
        p.setPriority(priority++);
        set.add(p);

        // The unit descriptor is a non-localized software string. Its default, keV, is the first
        // entry of the two-element values array set next.
        p = ParameterDescriptorFactory.createStringDescriptor(//
                "SW_PARAMETER_CH_ENERGY_CALIBRATION_UDM", category);
        p.setLocalized(false);
        p.setSoftware(true);
        p.setDefaultValue("keV");
        p.setValues(new String[] { "keV", "MeV" });
        p.setPriority(priority++);
        set.add(p);

        // ---------------------- REJECTIONS AND CUTS ----------

        category = ParameterCategory.REJECTIONS;

        // REJECTIONS block. Only the saturation and pile-up enables set a default, Boolean.TRUE;
        // the energy, PSD and time cut enables further down have no default call.
        p = ParameterDescriptorFactory.createBooleanDescriptor(//
                "SW_PARAM_CH_SATURATION_REJECTION_ENABLE", category);
        p.setSoftware(true);
        p.setDefaultValue(Boolean.TRUE);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createBooleanDescriptor(//
                "SW_PARAM_CH_PUR_ENABLE", category);
        p.setSoftware(true);
        p.setDefaultValue(Boolean.TRUE);
        p.setPriority(priority++);
        set.add(p);

        // PURGAP is the only SRV_ entry in this block and the only one here without the software
        // flag. Like the energy cuts, it passes 0 and Double.MAX_VALUE to the factory.
        p = ParameterDescriptorFactory.createDoubleDescriptor(//
                "SRV_PARAM_CH_PURGAP", category, 0d, Double.MAX_VALUE);
        p.setFractionalDigits(0);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createDoubleDescriptor(//
                "SW_PARAMETER_CH_ENERGYLOWCUT", category, 0d, Double.MAX_VALUE);
        p.setSoftware(true);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createDoubleDescriptor(//
                "SW_PARAMETER_CH_ENERGYHIGHCUT", category, 0d, Double.MAX_VALUE);
        p.setSoftware(true);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createBooleanDescriptor(//
                "SW_PARAMETER_CH_ENERGYCUTENABLE", category);
        p.setSoftware(true);
        p.setPriority(priority++);
        set.add(p);

        // The PSD cuts, like PARTICLE_DISC in the last block, pass 0 and 1 to the factory, while
        // the energy cuts pass 0 and Double.MAX_VALUE.
        p = ParameterDescriptorFactory.createDoubleDescriptor(//
                "SW_PARAMETER_CH_PSDLOWCUT", category, 0d, 1d);
        p.setSoftware(true);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createDoubleDescriptor(//
                "SW_PARAMETER_CH_PSDHIGHCUT", category, 0d, 1d);
        p.setSoftware(true);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createBooleanDescriptor(//
                "SW_PARAMETER_CH_PSDCUTENABLE", category);
        p.setSoftware(true);
        p.setPriority(priority++);
        set.add(p);

        // The time cuts set their unit with the literal "NANOS" rather than through UnitOfMeasure,
        // and they use the two-argument factory call with zero digits.
        p = ParameterDescriptorFactory.createDoubleDescriptor(//
                "SW_PARAMETER_CH_TIMELOWCUT", category);
        p.setFractionalDigits(0);
        p.setUdm("NANOS");
        p.setSoftware(true);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createDoubleDescriptor(//
                "SW_PARAMETER_CH_TIMEHIGHCUT", category);
        p.setFractionalDigits(0);
        p.setUdm("NANOS");
        p.setSoftware(true);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createBooleanDescriptor(//
                "SW_PARAMETER_CH_TIMECUTENABLE", category);
        p.setSoftware(true);
        p.setPriority(priority++);
        set.add(p);

        // ----------------------------- SYNC -----------------------------
        category = ParameterCategory.SYNC;

        // SYNC block. Every entry except CH_TIME_OFFSET calls setLevel(ParameterLevel.BOARD), and
        // every entry sets visibility explicitly, either true or false.
        p = ParameterDescriptorFactory.createBooleanDescriptor(//
                "SRV_PARAM_DT_EXT_CLOCK", category);
        p.setLevel(ParameterLevel.BOARD);
        p.setVisible(true);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createStringDescriptor(//
                "SRV_PARAM_CLOCK_SOURCE", category);
        p.setLevel(ParameterLevel.BOARD);
        p.setVisible(true);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createBooleanDescriptor(//
                "SRV_PARAM_OUT_CLOCK_ENABLE", category);
        p.setLevel(ParameterLevel.BOARD);
        p.setVisible(true);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createStringDescriptor(//
                "SRV_PARAM_SYNCOUT_MODE", category);
        p.setLevel(ParameterLevel.BOARD);
        p.setVisible(true);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createBooleanDescriptor(//
                "SRV_PARAM_SW_TRG_AT_START", category);
        p.setLevel(ParameterLevel.BOARD);
        p.setVisible(false);
        p.setPriority(priority++);
        set.add(p);

        // This is hidden like SW_TRG_AT_START, but it is the only SYNC entry with a default value,
        // set to true.
        p = ParameterDescriptorFactory.createBooleanDescriptor(//
                "SRV_PARAM_AUTO_DISARM_ENABLE", category);
        p.setLevel(ParameterLevel.BOARD);
        p.setVisible(false);
        p.setDefaultValue(true);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createStringDescriptor(//
                "SRV_PARAM_START_MODE", category);
        p.setLevel(ParameterLevel.BOARD);
        p.setVisible(true);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createStringDescriptor(//
                "SRV_PARAM_TRG_OUT_SELECTION", category);
        p.setLevel(ParameterLevel.BOARD);
        p.setVisible(true);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createStringDescriptor(//
                "SRV_PARAM_GPO_SELECTION", category);
        p.setLevel(ParameterLevel.BOARD);
        p.setVisible(true);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createStringDescriptor(//
                "SRV_PARAM_TRGOUT_MODE", category);
        p.setLevel(ParameterLevel.BOARD);
        p.setVisible(true);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createDoubleDescriptor(//
                "SRV_PARAM_START_DELAY", category);
        p.setFractionalDigits(0);
        p.setLevel(ParameterLevel.BOARD);
        p.setVisible(true);
        p.setPriority(priority++);
        set.add(p);

        // This is the only channel-level SYNC entry, with three fractional digits, unlike
        // START_DELAY, which has zero.
        p = ParameterDescriptorFactory.createDoubleDescriptor(//
                "SRV_PARAM_CH_TIME_OFFSET", category);
        p.setFractionalDigits(3);
        p.setVisible(true);
        p.setPriority(priority++);
        set.add(p);

        // ----------------------------- TRIGGER --------------------------
        category = ParameterCategory.TRIGGER_VETO_COINCIDENCE;

        // TRIGGER_VETO_COINCIDENCE block. The three veto settings are board level, while the
        // channel veto source further down is hidden and has no level call.
        p = ParameterDescriptorFactory.createStringDescriptor(//
                "SRV_PARAM_VETO_SRC", category);
        p.setLevel(ParameterLevel.BOARD);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createStringDescriptor(//
                "SRV_PARAM_VETO_POLARITY", category);
        p.setLevel(ParameterLevel.BOARD);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createDoubleDescriptor(//
                "SRV_PARAM_VETO_WIDTH", category);
        p.setFractionalDigits(0);
        p.setLevel(ParameterLevel.BOARD);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createBooleanDescriptor(//
                "SRV_PARAM_CH_SELF_TRG_ENABLE", category);
        p.setVisible(false);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createBooleanDescriptor(//
                "SRV_PARAM_CH_CH64_TRG_ENABLE", category);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createDoubleDescriptor(//
                "SRV_PARAM_CH_CH32_TRG_MASK", category);
        // Priority is read without incrementing here and in the next two blocks, and GR_TRG_MODE
        // then post-increments the same value. So if CH64_TRG_ENABLE leaves the counter at N, the
        // three masks and GR_TRG_MODE all get N, and COINC_MODE gets N+1.
        p.setHexDisplay(true);
        p.setPriority(priority); // same priority of coincidence
                                 // masks for CHs 64..127
        set.add(p);

        p = ParameterDescriptorFactory.createDoubleDescriptor(//
                "SRV_PARAM_CH_CH64_TRG_MASK_LOW", category);
        // The two CH64 mask halves, like CH32, are doubles shown in hex and have no
        // setFractionalDigits call.
        p.setHexDisplay(true);
        p.setPriority(priority);
        set.add(p);

        p = ParameterDescriptorFactory.createDoubleDescriptor(//
                "SRV_PARAM_CH_CH64_TRG_MASK_HIGH", category);
        p.setHexDisplay(true);
        p.setPriority(priority);
        set.add(p);

        p = ParameterDescriptorFactory.createStringDescriptor(//
                "SRV_PARAM_GR_TRG_MODE", category);
        p.setLevel(ParameterLevel.GROUP);
        p.setPriority(priority++);
        set.add(p);

        // The two coincidence mode strings, COINC_MODE and COINC_MODE_DIG2, are separate
        // board-level descriptors with consecutive-but-separated priorities, because CH_VETO_SRC
        // and COINC_TRGOUT sit between them.
        p = ParameterDescriptorFactory.createStringDescriptor(//
                "SRV_PARAM_COINC_MODE", category);
        p.setLevel(ParameterLevel.BOARD);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createDoubleDescriptor(//
                "SRV_PARAM_COINC_TRGOUT", category);
        p.setFractionalDigits(0);
        p.setLevel(ParameterLevel.BOARD);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createStringDescriptor(//
                "SRV_PARAM_CH_VETO_SRC", category);
        p.setVisible(false);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createStringDescriptor(//
                "SRV_PARAM_COINC_MODE_DIG2", category);
        p.setLevel(ParameterLevel.BOARD);
        p.setPriority(priority++);
        set.add(p);

        // This is the only descriptor in the list that calls setLevel with ParameterLevel.CHANNEL
        // explicitly; the other channel-style entries rely on the factory's level.
        p = ParameterDescriptorFactory.createDoubleDescriptor(//
                "SRV_PARAM_CH_COINC_TRGOUT", category);
        p.setFractionalDigits(0);
        p.setLevel(ParameterLevel.CHANNEL);
        p.setPriority(priority++);
        set.add(p);

        // ----------------------------- VGA PARAMETERS --------------------------
        category = ParameterCategory.VGA;

        // This is the only descriptor built through the generic createDescriptor with an explicit
        // ParameterType and a level argument, ParameterLevel.VGA, rather than a typed helper
        // followed by setLevel.
        p = ParameterDescriptorFactory.createDescriptor(//
                "SRV_PARAM_VGA_GAIN", ParameterType.DOUBLE, category, true, ParameterLevel.VGA);
        p.setFractionalDigits(1);
        p.setPriority(priority++);
        set.add(p);

        // ----------------------------- VGA2 PARAMETERS --------------------------
        category = ParameterCategory.VGA2;

        // The VGA2 block holds a single double with zero digits, kept in its own category separate
        // from the one-digit VGA gain above.
        p = ParameterDescriptorFactory.createDoubleDescriptor(//
                "SRV_PARAM_CH_VGA_GAIN", category);
        p.setFractionalDigits(0);
        p.setPriority(priority++);
        set.add(p);

        // ----------------------------- PARTICLE IDENTIFICATION --------------------

        category = ParameterCategory.PARTICLE_ID;

        // PARTICLE_ID block. Its three entries are the only ones in the list that call
        // setSoftwarePsd(true). The two labels pass "Gamma" and "Neutron" as extra factory
        // arguments.
        p = ParameterDescriptorFactory.createStringDescriptor(//
                "SW_PARAMETER_PARTICLE_BELOW_DISC_LABEL", category, "Gamma");
        p.setLocalized(false);
        p.setSoftware(true);
        p.setSoftwarePsd(true);
        p.setPriority(priority++);
        set.add(p);

        p = ParameterDescriptorFactory.createStringDescriptor(//
                "SW_PARAMETER_PARTICLE_ABOVE_DISC_LABEL", category, "Neutron");
        p.setLocalized(false);
        p.setSoftware(true);
        p.setSoftwarePsd(true);
        p.setPriority(priority++);
        set.add(p);

        // This is a software double that passes 0 and 1 to the factory, as the PSD cuts do, and is
        // also marked non-localized like the two labels.
        p = ParameterDescriptorFactory.createDoubleDescriptor(//
                "SW_PARAMETER_PARTICLE_DISC", category, 0d, 1d);
        p.setLocalized(false);
        p.setSoftware(true);
        p.setSoftwarePsd(true);
        p.setPriority(priority++);
        set.add(p);

        // Each call builds and returns a new mutable ArrayList, so a caller's edits to the list do
        // not affect later calls to this method.
        return set;
    }

    /**
     * Saves the specified category descriptors in persistent XML storage.
     *
     * @param path
     *            to the file
     * @param categories
     *            descriptors to save
     * @throws IOException
     *             in case of problem
     */
    public void saveDescriptors(Path path, List<ParameterDescriptor> categories)
            throws IOException {

        // A new JAXB marshaller bound to ParameterDescriptorList is built on every call, because
        // the static one is typed to ConfigurationMemento.
        Marshaller<ParameterDescriptorList> delegate = new JaxbXmlMarshaller<>(
                ParameterDescriptorList.class);
        // The descriptor list is wrapped in ParameterDescriptorList before marshalling; the whole
        // XML text is produced in memory before any file access.
        String xml = delegate.marshall(new ParameterDescriptorList(categories));

        // This creates a new StringIoController on each call instead of using the shared static
        // IO; both are the same class.
        StringIoController io = new StringIoController();
        // Runs only after marshalling succeeds, so a marshalling failure leaves the existing file
        // unchanged.
        io.save(path, xml);
    }

    /**
     * Loads the category descriptors from persistent XML storage.
     *
     * @param path
     *            to the file
     * @return the loaded descriptors
     * @throws IOException
     *             in case of problem
     */
    public List<ParameterDescriptor> loadDescriptors(Path path) throws IOException {

        // The marshaller is built before the file is read, so its construction cost is paid even
        // when the read then fails with IOException.
        Marshaller<ParameterDescriptorList> delegate = new JaxbXmlMarshaller<>(
                ParameterDescriptorList.class);

        StringIoController io = new StringIoController();
        // The whole file is read into one string, which is then parsed in a single unmarshall
        // call.
        String xml = io.load(path);
        ParameterDescriptorList list = delegate.unmarshall(xml);
        // This returns whatever list the unmarshalled wrapper holds; the method does not check for
        // a missing or empty descriptor list.
        return list.getDescriptors();
    }

}
