/*
 * Runs one script through ScriptEngine with a two-command table that records each log call, then
 * checks that only the branches picked by ask results ran; indexOf answers -1 for an absent
 * script.
 */
package app.names;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import main.Phone;

public class ScriptEngineTest {

    /** A command set of two: ask(n) gives the result n, log(...) records its arguments. */
    private static final class Recorder extends NameTable {
        final StringBuffer log = new StringBuffer();

        Recorder(ScriptEngine engine) {
            super(engine);
            // Command numbers are positions in this array, so ask is 0 and log is 1, which is how
            // update tells them apart.
            NameTable.names = new String[] { "ask", "log" };
            engine.register(this);
        }

        public void update(int script, int command) {
            if (command == 0) {
                data.setResult(data.getInt(0));
            } else {
                // Each call appends "text|number;", so the expected log lists three log calls in
                // order, the last with a comma and brackets inside one argument.
                log.append(data.getString(0)).append('|').append(data.getInt(1)).append(';');
            }
        }
    }

    @Test
    public void ifRunsTheCommandAndTakesTheBranchItsResultSelects() {
        Phone.boot();
        ScriptEngine engine = new ScriptEngine();
        engine.init();
        Recorder recorder = new Recorder(engine);
        int script = engine.indexOf("/script/test_branch.sse");
        assertEquals(-1, engine.indexOf("/script/missing.sse"));
        engine.run(script, 1);
        assertEquals("one|0;not nested|0;a, (quoted) text|-7;", recorder.log.toString());
    }
}
