package app.names;

import java.util.Vector;

import main.ResourceManager;

/**
 * Runs the .sse quest scripts. A script is UTF-8 text with one statement a line:
 * <pre>
 * # comment
 * name(12, "text", ...)        a command of the registered NameTable, named as in its list
 * if name(...) [op number]     runs the command and tests its result with == != &lt; &gt; &lt;= &gt;=
 * else                         (with no op the test is result != 0)
 * end
 * </pre>
 * Commands run synchronously. A command with its own frame loop may start another script (a
 * quest touched meanwhile), so the arguments are kept per command.
 */
public final class ScriptEngine {

    private NameTable handler;
    /**
     * Indexes handed out stay valid because scripts are only appended; onHide clears them all.
     */
    private Vector scripts;
    /** The statement being run: {kind, NAME, op, value, arguments...}. */
    private String[] current;
    private int result;

    private static final class Script {
        String path;
        String[][] lines;
        int pc;
        boolean running;
        boolean suspended;
    }

    public final void init() {
        this.scripts = new Vector();
    }

    public final void register(NameTable handler) {
        this.handler = handler;
    }

    /**
     * The index of the script at this resource path, loading it the first time; -1 when there is
     * no such resource.
     */
    public final int indexOf(String path) {
        for (int i = 0; i < this.scripts.size(); i++) {
            if (script(i).path.equals(path)) {
                return i;
            }
        }
        // Each path is read and parsed once; later calls return the cached index.
        String[] lines = ResourceManager.readLines(path);
        if (lines == null) {
            return -1;
        }
        Script script = new Script();
        script.path = path;
        script.lines = parse(lines);
        this.scripts.addElement(script);
        return this.scripts.size() - 1;
    }

    private Script script(int index) {
        return (Script) this.scripts.elementAt(index);
    }

    private static String[][] parse(String[] text) {
        Vector lines = new Vector();
        for (int n = 0; n < text.length; n++) {
            String line = text[n];
            // Lines are matched as readLines gives them, so "else", "end" and "#" must start the
            // line with nothing around them.
            if (line.length() == 0 || line.charAt(0) == '#') {
                continue;
            }
            if (line.equals("else") || line.equals("end")) {
                lines.addElement(new String[] { line });
                continue;
            }
            String kind = "call";
            if (line.startsWith("if ")) {
                kind = "if";
                line = line.substring(3).trim();
            }
            // Every other statement needs "(" and ")"; without "(" the name substring below fails.
            int open = line.indexOf('(');
            // Taking the last ')' lets a ')' appear inside the arguments.
            int close = line.lastIndexOf(')');
            String test = line.substring(close + 1).trim();
            // The text after ')' is "op value". With no space in it, the op is empty and the value
            // is "0", which gives the result != 0 test.
            int space = test.indexOf(' ');
            Vector statement = new Vector();
            statement.addElement(kind);
            // Names are stored in upper case for the NameTable lookup.
            statement.addElement(line.substring(0, open).trim().toUpperCase());
            statement.addElement(space < 0 ? "" : test.substring(0, space));
            statement.addElement(space < 0 ? "0" : test.substring(space + 1).trim());
            StringBuffer arg = new StringBuffer();
            boolean quoted = false;
            boolean wasQuoted = false;
            String args = line.substring(open + 1, close);
            for (int i = 0; i <= args.length(); i++) {
                // A ',' is added at the end so the last argument is flushed like the others.
                char c = i < args.length() ? args.charAt(i) : ',';
                if (c == '"') {
                    quoted = !quoted;
                    wasQuoted = true;
                } else if (c == ',' && !quoted) {
                    String value = wasQuoted ? arg.toString() : arg.toString().trim();
                    // Only an empty trailing argument is dropped: "f()" and "f(1, )" give zero and
                    // one arguments, while "f(,)" gives one empty argument and "" gives one quoted
                    // empty argument.
                    if (wasQuoted || value.length() > 0 || i < args.length()) {
                        statement.addElement(value);
                    }
                    arg.setLength(0);
                    wasQuoted = false;
                } else {
                    arg.append(c);
                }
            }
            String[] fields = new String[statement.size()];
            statement.copyInto(fields);
            lines.addElement(fields);
        }
        String[][] result = new String[lines.size()][];
        lines.copyInto(result);
        return result;
    }

    /**
     * Runs the script (mode 1: from its first line) until it ends or is suspended.
     */
    public final void run(int index, int mode) {
        Script script = script(index);
        if (mode == 1) {
            script.pc = 0;
        }
        // Clearing suspended lets a script that was entered continue here.
        script.running = true;
        script.suspended = false;
        while (script.running && !script.suspended && script.pc < script.lines.length) {
            // pc moves past the statement before it runs, so a jump made by the command is not
            // overwritten.
            String[] statement = script.lines[script.pc++];
            if (statement[0].equals("else")) {
                // Reaching an else means the if branch ran, so the else branch is skipped to its
                // end.
                skip(script, false);
            } else if (!statement[0].equals("end")) {
                dispatch(index, statement);
                // The value after the op must be a whole number, or parseInt throws here when the
                // if runs.
                if (statement[0].equals("if") && !test(statement[2], Integer.parseInt(statement[3]))) {
                    skip(script, true);
                }
            }
        }
        // A suspended script keeps running true so it can be resumed; only running off the end
        // clears it.
        if (script.pc >= script.lines.length) {
            script.running = false;
        }
    }

    private void dispatch(int index, String[] statement) {
        // A command may run another script before it returns; restoring current keeps getInt and
        // getString reading this command's own arguments.
        String[] outer = this.current;
        this.current = statement;
        this.result = 0;
        int command = NameTable.indexOf(statement[1]);
        if (command < 0) {
            // An unknown command leaves the result at 0.
            System.out.println("Unknown script command " + statement[1]);
        } else {
            this.handler.update(index, command);
        }
        this.current = outer;
    }

    private boolean test(String op, int value) {
        if (op.equals("==")) {
            return this.result == value;
        } else if (op.equals("!=")) {
            return this.result != value;
        } else if (op.equals("<")) {
            return this.result < value;
        } else if (op.equals(">")) {
            return this.result > value;
        } else if (op.equals("<=")) {
            return this.result <= value;
        } else if (op.equals(">=")) {
            return this.result >= value;
        }
        // An empty or unknown op falls back to the nonzero test.
        return this.result != 0;
    }

    /**
     * Moves past the branch not taken: to the matching else or end when stopAtElse is set,
     * otherwise to the matching end.
     */
    private static void skip(Script script, boolean stopAtElse) {
        int depth = 0;
        while (script.pc < script.lines.length) {
            // Nested ifs raise depth, so an else or end inside them does not end the skip.
            String kind = script.lines[script.pc++][0];
            if (kind.equals("if")) {
                depth++;
            } else if (kind.equals("end")) {
                if (depth == 0) {
                    return;
                }
                depth--;
            } else if (kind.equals("else") && depth == 0 && stopAtElse) {
                return;
            }
        }
    }

    /**
     * Argument k of the command being run as a number; 0 when missing or not a number.
     */
    public final int getInt(int k) {
        try {
            // Whitespace is trimmed first, so " 12" reads as 12.
            return Integer.parseInt(getString(k).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public final String getString(int k) {
        // Arguments start at field 4. This is valid only while a command runs, because outside
        // dispatch current is null.
        return 4 + k < this.current.length ? this.current[4 + k] : "";
    }

    /**
     * The result tested by an if; each command starts from 0.
     */
    public final void setResult(int value) {
        this.result = value;
    }

    /** Rewinds the script to its first line. */
    public final void jump(int index) {
        // run has already moved past the command, so the next statement run is the first line.
        script(index).pc = 0;
    }

    public final void finish(int index) {
        // The run loop stops after the current command returns.
        script(index).running = false;
        script(index).suspended = false;
    }

    /** Suspends the script: it stops before its next statement. */
    public final void enter(int index) {
        script(index).suspended = true;
    }

    public final void leave(int index) {
        script(index).suspended = false;
    }

    /**
     * Lets a running script continue with the value as its result; a script that is not running
     * is left alone.
     */
    public final void resume(int index, int value) {
        if (script(index).running) {
            script(index).suspended = false;
            this.result = value;
        }
    }

    public final void onHide() {
        // Every index handed out is invalid afterwards; scripts load again through indexOf.
        this.scripts.removeAllElements();
        this.handler = null;
        this.current = null;
    }
}
