/*
 * Callback interface that receives NetworkEvent objects, each carrying an event type string.
 */
package org.zenrarel.cta;

public interface NetworkListener {
    public void eventReceived(NetworkEvent event);
}
