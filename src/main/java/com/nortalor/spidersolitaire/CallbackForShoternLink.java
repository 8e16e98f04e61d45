/*
 * Receives the shortened link string once the short-links service answers.
 */
package com.nortalor.spidersolitaire;

public interface CallbackForShoternLink {
    void responseRecieved(String response);
}
