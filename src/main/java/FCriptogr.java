/**
 * Reversible character substitution over a fixed table: cripto moves each character back by its
 * 1-based position in the string, and descripto moves it forward by the same amount. Both wrap
 * around the table, so descripto reverses cripto on short inputs.
 */
public class FCriptogr {

	// Tabela de 106 caracteres usada na substituicao por deslocamento
	String tabela = "KBLONX2PQJ50/CDE1F4GH7AU6MV8T3SRI9 ZWY.yzsvuhfdjpxlkwrtmagecqnobi-" + "!@#$%&*()\"\\\u00A8_+=\u00B9\u00B2\u00B3\u00A3\u00A2\u00AC\u00A7`{\u00B4[^}~]<>,:?;\u00B0\u00BA\u00AA|";

	public String cripto(String senha) throws Exception {

		int i, pos, novaPos;

		char[] resultado = new char[senha.length()];

		for (i = 1; i <= senha.length(); i++) {
			pos = tabela.indexOf(senha.charAt(i - 1)) + 1;
			novaPos = pos - i;
			if (novaPos < 1)
				novaPos += tabela.length();
			resultado[i - 1] = tabela.charAt(novaPos - 1);
		}

		return new String(resultado).trim();

	}

	// Completa a entrada para 10 caracteres e desloca cada um pela sua posicao na tabela
	public String descripto(String senha) throws Exception {

		int i, j, k;

		char[] resultado = new char[10];

		if (senha.length() < 10)
			senha += "          ".substring(0, 10 - senha.length());

		for (i = 0; i < 10; i++)
			resultado[i] = ' ';

		for (i = 1; i <= 10; i++) {
			j = 1;
			// A char missing from the table leaves j at table length plus 1, so k wraps to i + 1.
			// In slot 3, a char at table position 105 gives k = 108 - 106 = 2, the table's second
			// char.
			while (j <= tabela.length() && tabela.charAt(j - 1) != senha.charAt(i - 1))
				j++;
			k = i + j;
			if (k > tabela.length())
				k -= tabela.length();
			resultado[i - 1] = tabela.charAt(k - 1);
		}

		return new String(resultado).substring(0, 8).trim();

	}

}
