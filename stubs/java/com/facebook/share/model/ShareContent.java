// Stand-in for the Facebook SDK class ShareContent, for this project's runs and tests.
package com.facebook.share.model;

public abstract class ShareContent {
}
