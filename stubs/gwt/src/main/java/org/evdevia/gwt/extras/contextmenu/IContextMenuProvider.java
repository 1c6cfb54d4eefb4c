/*
 * Stand-in for the maker's GWT widget library (org.evdevia.gwt.extras.contextmenu): what the
 * editor's tools get handed to show context menus; the parts here only pass it on.
 */
package org.evdevia.gwt.extras.contextmenu;

public interface IContextMenuProvider {
}
