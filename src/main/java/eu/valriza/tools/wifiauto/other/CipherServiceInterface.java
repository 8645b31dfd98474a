/*
 * Declares a two-way string cipher whose decrypt may throw a GeneralSecurityException.
 */
package eu.valriza.tools.wifiauto.other;

import java.security.GeneralSecurityException;

public interface CipherServiceInterface {

	String encrypt(String plainText);

	String decrypt(String cipherText) throws GeneralSecurityException;

}
