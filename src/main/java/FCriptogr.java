public class FCriptogr {

	// Tabela de 106 caracteres usada na substituicao por deslocamento
	String llet = "KBLONX2PQJ50/CDE1F4GH7AU6MV8T3SRI9 ZWY.yzsvuhfdjpxlkwrtmagecqnobi-" + "!@#$%&*()\"\\\u00A8_+=\u00B9\u00B2\u00B3\u00A3\u00A2\u00AC\u00A7`{\u00B4[^}~]<>,:?;\u00B0\u00BA\u00AA|";

	public String cripto(String lsenha) throws Exception {

		int i, lpos, lnpos;

		char[] lresult = new char[lsenha.length()];

		for (i = 1; i <= lsenha.length(); i++) {
			lpos = llet.indexOf(lsenha.charAt(i - 1)) + 1;
			lnpos = lpos - i;
			if (lnpos < 1)
				lnpos += llet.length();
			lresult[i - 1] = llet.charAt(lnpos - 1);
		}

		return new String(lresult).trim();

	}

	// Completa a entrada para 10 caracteres e desloca cada um pela sua posicao na tabela
	public String descripto(String lsenha) throws Exception {

		int i, j, k;

		char[] lresult = new char[10];

		if (lsenha.length() < 10)
			lsenha += "          ".substring(0, 10 - lsenha.length());

		for (i = 0; i < 10; i++)
			lresult[i] = ' ';

		for (i = 1; i <= 10; i++) {
			j = 1;
			while (j <= llet.length() && llet.charAt(j - 1) != lsenha.charAt(i - 1))
				j++;
			k = i + j;
			if (k > llet.length())
				k -= llet.length();
			lresult[i - 1] = llet.charAt(k - 1);
		}

		return new String(lresult).substring(0, 8).trim();

	}

}
