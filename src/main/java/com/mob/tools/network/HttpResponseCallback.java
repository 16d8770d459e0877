/*
 * Declares a single-method callback that receives an HttpConnection once a response is available,
 * so the implementation can read that response.
 */
package com.mob.tools.network;

import com.mob.MobCommunicator;
import com.mob.mobapm.internal.APMMobCommunicator;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

/**
 * 获得值后的回调监听器
 */
public interface HttpResponseCallback {

	/**
	 * The throws clause lets an implementation decrypt or check the body with JCA and javax.crypto
	 * calls, and raise either communicator's NetworkError, with all of these passed straight to
	 * the caller.
	 */
	public void onResponse(HttpConnection conn) throws MobCommunicator.NetworkError, APMMobCommunicator.NetworkError, IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, ShortBufferException;

}
