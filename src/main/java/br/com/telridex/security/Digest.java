package br.com.telridex.security;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Digest {

	public static String MD5(String password) {
		try{
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] bytes = md5.digest(password.getBytes());
			StringBuffer s = new StringBuffer();

			// OR with 0x100 always yields three hex digits, so substring(1,3) keeps two, leading
			// zero included: 0x0a gives "10a", then "0a".
			for(byte b: bytes) 
				s.append(Integer.toHexString(((int) b & 0xff) | 0x100).substring(1,3));

			return s.toString();
		}catch(NoSuchAlgorithmException  e){
			return null;
		}
	}

	/**
	 * Calcula e formata a senha com HASH SHA-2.
	 * @param senha Senha para criptografar.
	 * @return String hexadecimal.
	 * @throws NoSuchAlgorithmException
	 * @throws UnsupportedEncodingException
	 */
	public static String SHA2(String senha) throws NoSuchAlgorithmException, UnsupportedEncodingException{
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		// ISO-8859-1 encodes one byte per char, so senha.length() matches the byte count.
		md.update(senha.getBytes("iso-8859-1"), 0, senha.length());
		byte[] sha256hash = md.digest();
		return convertToHex(sha256hash);
	}

	/**
	 * Converte os bytes em uma string hexadecimal minuscula.
	 * @param data Bytes a converter.
	 * @return String hexadecimal.
	 */
	public static String convertToHex(byte[] data) {
		StringBuilder buf = new StringBuilder();
		for (byte b : data) {
			int halfbyte = (b >>> 4) & 0x0F;
			int two_halfs = 0;
			// Runs twice per byte: high nibble first, then low; 0x3f yields "3f".
			do {
				buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte) : (char) ('a' + (halfbyte - 10)));
				halfbyte = b & 0x0F;
			} while (two_halfs++ < 1);
		}
		return buf.toString();
	}
}
