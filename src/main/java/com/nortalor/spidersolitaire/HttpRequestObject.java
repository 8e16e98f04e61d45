/*
 * Holds the JSON parameters, URL and Callback for one HTTP request.
 */
package com.nortalor.spidersolitaire;

class HttpRequestObject {
    String jsonParams, url;
    Callback callback;

}
