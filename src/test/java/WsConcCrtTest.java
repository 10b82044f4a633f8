/*
 * Runs WsConcCrt.main end to end over HTTP against SimuladorWsConciliacao, with a new simulator
 * started on a free port before each test and stopped after it. executa writes the request as a
 * properties file in a temporary folder, runs main on it, and checks that the request file was
 * consumed. One test compares the CSV written for a CNPJ and period. The other checks that three
 * rejected requests leave the folder empty.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

public class WsConcCrtTest {

	/**
	 * Each test gets a fresh empty directory, so the folder listings below see only files written
	 * by that test.
	 */
	@Rule
	public TemporaryFolder pasta = new TemporaryFolder();

	private HttpServer servidor;

	@Before
	public void iniciaSimulador() throws Exception {

		// Port 0 lets the system pick a free port; executa reads the real one back from
		// getAddress.
		servidor = SimuladorWsConciliacao.inicia(0);

	}

	@After
	public void paraSimulador() {

		servidor.stop(0);

	}

	private File executa(String senha, String parametros) throws Exception {

		Properties props = new Properties();
		props.setProperty("NOME_ARQUIVO", "relatorio.csv");
		props.setProperty("DIR_ARQUIVO", pasta.getRoot().getPath());
		props.setProperty("URL_WS", "http://localhost:" + servidor.getAddress().getPort() + "/Ws_RelatoriosConciliacao.asmx");
		props.setProperty("NOME_USUARIO", "loja");
		// The password is padded with spaces to 10 characters before FCriptogr encrypts it, so
		// "segredo1" becomes "segredo1" plus two spaces.
		props.setProperty("SENHA_USUARIO", new FCriptogr().cripto(String.format("%-10s", senha)));
		props.setProperty("PARAMETROS", parametros);
		// newFile fails if the file already exists, so repeated calls in one test only work
		// because main deletes the request file.
		File solicitacao = pasta.newFile("solicitacao.txt");
		try (FileOutputStream saida = new FileOutputStream(solicitacao)) {
			props.store(saida, null);
		}
		WsConcCrt.main(new String[] { solicitacao.getPath() });
		assertFalse(solicitacao.exists());
		return new File(pasta.getRoot(), "relatorio.csv");

	}

	@Test
	public void relatorioTemAsVendasDoCnpjNoPeriodo() throws Exception {

		// The 31/03/2026 sale is expected, so both period bounds are inclusive.
		File relatorio = executa("segredo1", "CNPJ=11222333000181;DATA_INICIAL=01/03/2026;DATA_FINAL=31/03/2026");

		List<String> linhas = Files.readAllLines(relatorio.toPath(), StandardCharsets.UTF_8);
		assertEquals(Arrays.asList("CNPJ;DATA_VENDA;BANDEIRA;VALOR_BRUTO;TAXA;VALOR_LIQUIDO;DATA_PAGAMENTO",
				"11222333000181;02/03/2026;MASTERCARD;89.90;1.80;88.10;01/04/2026",
				"11222333000181;15/03/2026;ELO;42.50;1.06;41.44;14/04/2026",
				"11222333000181;31/03/2026;VISA;310.00;6.20;303.80;30/04/2026"), linhas);
		// Only the report remains, so main leaves neither the request file nor any other output
		// behind.
		assertArrayEquals(new String[] { "relatorio.csv" }, pasta.getRoot().list());

	}

	@Test
	public void rejeicaoNaoGravaRelatorio() throws Exception {

		// In order, these are a wrong password, an unknown CNPJ, and an impossible date with
		// DATA_FINAL missing; the simulator answers codes 1, 3 and 2.
		String[][] casos = { { "errada", "CNPJ=11222333000181;DATA_INICIAL=01/03/2026;DATA_FINAL=31/03/2026" },
				{ "segredo1", "CNPJ=99999999000100;DATA_INICIAL=01/03/2026;DATA_FINAL=31/03/2026" },
				{ "segredo1", "CNPJ=11222333000181;DATA_INICIAL=31/02/2026" } };
		for (String[] caso : casos) {
			executa(caso[0], caso[1]);
			// The parameters string is the assertion message, so it names the case that left a
			// file.
			assertArrayEquals(caso[1], new String[0], pasta.getRoot().list());
		}

	}

}
