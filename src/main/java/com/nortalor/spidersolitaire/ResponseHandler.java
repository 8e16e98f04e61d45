/*
 * Declares the two outcomes a response can report, failure or success.
 */
package com.nortalor.spidersolitaire;

public interface ResponseHandler {
	void onFail(ResponseObject errorObject);
	void onSuccess(ResponseObject successObject);
}
