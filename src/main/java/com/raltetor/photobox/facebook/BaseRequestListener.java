package com.raltetor.photobox.facebook;

/**
 * Base of the request listeners; each subclass answers all five callbacks itself.
 */
public abstract class BaseRequestListener implements
		AsyncFacebookRunner.RequestListener {

}
