package br.com.telridex.util;

public class VerificationEmail {
	
	public static final int TYPE_ERROR_EMAIL = 0;
	public static final int TYPE_ERROR_PASSWORD = 1;
	
	private String error;
	private int ERROR_TYPE;

	public boolean isCompleted(String str) {

		if (str.isEmpty()) {

			error = "Preencher este campo.";
			ERROR_TYPE = TYPE_ERROR_EMAIL;
			return false;
		}

		// Verificando o tamanho minimo do email.
		if (str.length() <= 10) {

			error = "Email invalido";
			ERROR_TYPE = TYPE_ERROR_EMAIL;
			return false;

		}

		// Verificando o simbolo @ no email.
		// se realmente e um valido algo@algo.algo
		for (int i = 0; i < str.length(); i++) {

			// Only the first '@' past index 0 is examined. It passes unless it ends the string or
			// is followed by '.' or '@'; nothing after that is checked.
			if ( '@' == str.charAt(i) && i != 0) {

				error = "Email invalido.";

				// esse sera a posicao do senguinte.
				i = i+1;

				// Verificando se o proximo caracter e um ponto ou outro @, se for sera um email invalido
				if ( i == str.length() || str.charAt(i) == '.' || str.charAt(i) == '@' ) {

					error = "Email invalido.";
					ERROR_TYPE = TYPE_ERROR_EMAIL;
					return false;

				}
				
				// O email ta ok passa para os teste.
				return true;

			}

		}
		
		error = "Inclua um @ no endereço de email.";
		return false;

	}

	public String getError() {

		// invocado no caso de está sendo retornado um erro.
		return error;

	}

}
