/*
 * Applies a text file of raw parameter writes to the boards through DppClient.freeSetValue. run()
 * checks that the file exists and parses every line into a Command before executing any of them.
 * So a line with a wrong token count aborts before any write is sent. An unknown board label is
 * only caught when its command executes, so earlier commands in the file will already have been
 * written by then. Execution stops at the first failing command.
 */
package it.caen.compass.controller.configuration;

import it.caen.compass.controller.CompassController;
import it.caen.compass.model.Board;
import it.caen.compass.model.LocalizedException;
import it.caen.spectroscopy.DppClient;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class FreeWritesController implements Runnable {

    private final static Logger LOG = Logger.getLogger(FreeWritesController.class.getName());

    private final Path path;
    private final CompassController controller;

    public FreeWritesController(CompassController controller, Path path) {
        this.path = path;
        this.controller = controller;
    }

    @Override
    public void run() {
        if (Files.notExists(path)) {
            // A missing file is reported as a LocalizedException carrying the absolute path,
            // before anything is read.
            throw new LocalizedException("File %s is missing.", "controller.freewrites.error.missingfile", path.toAbsolutePath().toString());
        }
        LOG.log(Level.INFO, "Applying free writes file {0}", path.toAbsolutePath().toString());
        final List<Command> commands = parseCommands();
        if (commands.isEmpty()) {
            return;
        }
        for (Command c : commands) {
            try {
                execute(c);
            } catch (LocalizedException ex) {
                throw ex;   // just pass the exception
            } catch (Exception ex) {
                LocalizedException lex = new LocalizedException("Error while executing command %s", "controller.freewrites.error.execute", c.line);
                lex.initCause(ex);
                throw lex;
            }
        }
    }

    private List<Command> parseCommands() {
        //Read file contents
        final List<String> lines;
        try {
            lines = Files.readAllLines(path, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            throw new LocalizedException("Error reading freewrites file", "controller.freewrites.error.io", ex);
        }

        return lines.stream()
                .filter(l -> l != null)     // remove null lines
                .map((String l) -> {
                    // remove inline comments
                    final int hashIndex = l.indexOf('#');
                    final String partial = hashIndex == -1 ? l : l.substring(0, hashIndex);
                    return partial.stripTrailing();
                })
                .filter(l -> !l.isEmpty())  // remove empty lines and lines with comments only (empty after removing comments)
                .map((String l) -> {
                    return parse(l);
                })
                .collect(Collectors.toList());
    }

    private Command parse(String line) {
        // Splitting on a single space means double or leading spaces produce extra empty tokens.
        // Such lines change the token count and usually end up rejected as invalid format.
        final String[] tokens = line.split(" ");
        final Command c;

        switch (tokens.length) {
            case 3:
                c = parse(tokens);
                break;

            case 4:
                c = parseWithMask(tokens);
                break;

            case 5:
                c = parseWithStartStop(tokens);
                break;

            default:
                throw new LocalizedException("Invalid argument count in freewrite command \"%s\", please check and try again.",
                        "controller.freewrites.error.invalidformat", line);

        }

        // The whole cleaned line is kept so that errors raised later during execution can quote
        // it.
        c.line = line;      // save full line
        return c;
    }

    private Command parse(String[] tokens) {
        final Command c = new Command();
        c.board = parseBoard(tokens[0]);
        c.path = tokens[1];
        c.value = tokens[2];
        return c;
    }

    /**
     * Four tokens are board, path, value and mask, with the mask appended to the path. For
     * example, "B0 REG 10 3" writes value "10" to path "REG/3".
     */
    private Command parseWithMask(String[] tokens) {
        final Command c = new Command();
        c.board = parseBoard(tokens[0]);
        c.path = tokens[1] + "/" + tokens[3];
        c.value = tokens[2];
        return c;
    }

    /**
     * Five tokens are board, path, value, start and stop, with the range appended to the path. For
     * example, "B0 REG 10 2 5" writes value "10" to path "REG/2-5".
     */
    private Command parseWithStartStop(String[] tokens) {
        final Command c = new Command();
        c.board = parseBoard(tokens[0]);
        c.path = tokens[1] + "/" + tokens[3] + "-" + tokens[4];
        c.value = tokens[2];
        return c;
    }

    /**
     * execute treats a null board as an invalid id, so a lookup that finds nothing surfaces only
     * when the command runs, not during parsing.
     */
    private Board parseBoard(String string) {
        return controller.getModel().getConfiguration().getBoardByLabel(string);
    }

    /**
     * One parsed file line. board, path and value are what get sent, and line is the text used in
     * error messages.
     */
    private class Command {

        String line;
        Board board;
        String path;
        String value;
    }

    private void execute(Command c) throws Exception {
        if (c.board == null) {
            throw new LocalizedException("Invalid board id in freewrite command \"%s\", please use a valid board id.",
                    "controller.freewrites.error.invalidboard", c.line);
        }
        final DppClient client = controller.getModel().getDppClient();
        // The write uses the board's id, not the label from the file, and sends the path and value
        // strings exactly as parsed.
        client.freeSetValue(c.board.getId(), c.path, c.value);
    }
}
