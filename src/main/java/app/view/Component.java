/*
 * Empty abstract base type with no members or behavior.
 */
package app.view;

public abstract class Component {
}
