package com.nortalor.spidersolitaire;

/**
 * What a ResponseHandler is handed on success or failure.
 */
public class ResponseObject {
}
