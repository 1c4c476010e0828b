/*
 * An abstract base that holds a script engine; all subclasses share one static list of names,
 * searched by upper-cased comparison.
 */
package app.names;

public abstract class NameTable {

    public static String[] names = null;
    protected ScriptEngine data;

    public NameTable(ScriptEngine scriptEngine) {
        data = scriptEngine;
    }

    public abstract void update(int i, int i1);

    /**
     * name must already be upper case to match. Returns -1 if names is null or nothing matches.
     */
    public static int indexOf(String name) {
        if (names != null) {
            for (int i = 0; i < names.length; i++) {
                if (name.equals(names[i].toUpperCase())) {
                    return i;
                }
            }
        }
        return -1;
    }
}
