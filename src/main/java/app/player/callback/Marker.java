/*
 * Empty interface with no methods, so implementing it adds no behaviour.
 */
package app.player.callback;

public interface Marker {}
