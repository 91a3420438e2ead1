/*
 * Single-method interface for anything that can be told to refresh itself.
 */
package games.f2f.decked.service;

public interface Refreshable {

	void refresh();
}
