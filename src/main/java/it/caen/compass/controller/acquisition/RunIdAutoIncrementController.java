/*
 * Derives the next run id by incrementing a trailing underscore-number suffix, or by appending _1
 * when there is none, after RunIdController has rejected null or empty ids.
 */
package it.caen.compass.controller.acquisition;

import it.caen.compass.model.LocalizedException;

import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RunIdAutoIncrementController extends RunIdController implements Callable<String> {

    /**
     * The greedy first group takes everything up to the last underscore that is followed by an
     * optional minus sign and digits, so a_b_3 splits into a_b and 3.
     */
    private final static Pattern PATTERN = Pattern.compile("(.+)_(\\-?[0-9]+)");

    public RunIdAutoIncrementController(String runId) {
        super(runId);
    }

    @Override
    public String call() throws Exception {
        super.checkRunId();
        String runId = getRunId();
        Matcher matcher = PATTERN.matcher(runId);
        String base;
        int i;

        if (matcher.matches()) {
            base = matcher.group(1);
            i = Integer.parseInt(matcher.group(2));
        } else {
            base = runId;
            i = 0;
        }

        // run_007 parses to 7 and yields run_8; run_-2 is rejected here; a plain run yields run_1.
        if (i < 0) {
            throw new LocalizedException("RunId suffix must be a positive integer",
                    "controller.runid.autoincrement.positive",
                    new IllegalArgumentException());
        }

        return new StringBuilder()
                .append(base)
                .append('_')
                .append(i + 1)
                .toString();
    }

}
