import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FCriptogrTest {

	@Test
	public void senhaCriptografadaVoltaPeloDescripto() throws Exception {

		// 'K' e 'B' abrem a tabela: cripto da a volta para o fim dela e descripto volta ao inicio
		String senha = "KBs3nh|";
		FCriptogr cripto = new FCriptogr();
		// The password is padded to 10 characters before cripto, and descripto must return it
		// without that padding.
		assertEquals(senha, cripto.descripto(cripto.cripto(String.format("%-10s", senha))));

	}

}
