// Substituto (stand-in) do Web Service de relatorios de conciliacao de cartoes (Ws_RelatoriosConciliacao),
// para executar o WsConcCrt nesta maquina. Responde GeraRelatorioConciliacao em qualquer caminho, calculando
// cada resposta a partir de stubs/usuarios.properties e stubs/vendas.csv.
// Uso, na raiz do projeto: java stubs/SimuladorWsConciliacao.java <porta>

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import com.sun.net.httpserver.HttpServer;

public class SimuladorWsConciliacao {

	private static final String NS = "http://tempuri.org/";

	public static void main(String[] args) throws Exception {

		inicia(Integer.parseInt(args[0]));
		System.out.println("Simulador do Web Service em http://localhost:" + args[0] + "/");

	}

	public static HttpServer inicia(int porta) throws IOException {

		HttpServer servidor = HttpServer.create(new InetSocketAddress("localhost", porta), 0);
		servidor.createContext("/", troca -> {
			String resposta;
			try {
				DocumentBuilderFactory fabrica = DocumentBuilderFactory.newInstance();
				fabrica.setNamespaceAware(true);
				Document pedido = fabrica.newDocumentBuilder().parse(troca.getRequestBody());
				resposta = responde(texto(pedido, "usuario"), texto(pedido, "senha"), texto(pedido, "parametros"));
			} catch (Exception e) {
				resposta = envelope(0, "", "", "4", "Erro ao gerar o relatório: " + e.getMessage());
			}
			byte[] corpo = resposta.getBytes(StandardCharsets.UTF_8);
			troca.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			troca.sendResponseHeaders(200, corpo.length);
			troca.getResponseBody().write(corpo);
			troca.close();
		});
		servidor.start();
		return servidor;

	}

	private static String responde(String usuario, String senha, String parametros) throws Exception {

		Properties usuarios = new Properties();
		try (InputStream entrada = new FileInputStream("stubs/usuarios.properties")) {
			usuarios.load(entrada);
		}
		String senhaGuardada = usuarios.getProperty(usuario);
		if (senhaGuardada == null || !sha256(sha256(senhaGuardada)).equals(senha))
			return envelope(0, "", "", "1", "Usuário ou senha inválidos");

		Map<String, String> param = new HashMap<>();
		for (String par : parametros.split(";")) {
			String[] chaveValor = par.split("=", 2);
			if (chaveValor.length == 2)
				param.put(chaveValor[0].trim(), chaveValor[1].trim());
		}
		String cnpj = param.get("CNPJ");
		SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy");
		formato.setLenient(false);
		Date inicio = data(formato, param.get("DATA_INICIAL"));
		Date fim = data(formato, param.get("DATA_FINAL"));
		if (cnpj == null || inicio == null || fim == null)
			return envelope(0, "", "", "2", "Parâmetros de consulta inválidos");

		List<String> vendas = Files.readAllLines(Paths.get("stubs/vendas.csv"), StandardCharsets.UTF_8);
		StringBuilder relatorio = new StringBuilder(vendas.get(0)).append('\n');
		boolean cnpjConhecido = false;
		int linhas = 0;
		for (String venda : vendas.subList(1, vendas.size())) {
			String[] campos = venda.split(";");
			if (!campos[0].equals(cnpj))
				continue;
			cnpjConhecido = true;
			Date dataVenda = formato.parse(campos[1]);
			if (!dataVenda.before(inicio) && !dataVenda.after(fim)) {
				relatorio.append(venda).append('\n');
				linhas++;
			}
		}
		if (!cnpjConhecido)
			return envelope(0, "", "", "3", "CNPJ não encontrado na base de dados");

		String nome = "conciliacao_" + cnpj + "_" + param.get("DATA_INICIAL").replace("/", "") + "_" + param.get("DATA_FINAL").replace("/", "");
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream saida = new ZipOutputStream(zip)) {
			saida.putNextEntry(new ZipEntry(nome + ".csv"));
			saida.write(relatorio.toString().getBytes(StandardCharsets.UTF_8));
		}
		return envelope(linhas, Base64.getEncoder().encodeToString(zip.toByteArray()), nome + ".zip", "0", "Relatório gerado com sucesso: " + linhas + " vendas");

	}

	private static Date data(SimpleDateFormat formato, String texto) {

		try {
			return texto == null ? null : formato.parse(texto);
		} catch (ParseException e) {
			return null;
		}

	}

	private static String texto(Document pedido, String elemento) {

		return pedido.getElementsByTagNameNS(NS, elemento).item(0).getTextContent();

	}

	private static String sha256(String texto) throws Exception {

		StringBuilder hexa = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-256").digest(texto.getBytes(StandardCharsets.UTF_8)))
			hexa.append(String.format("%02X", b));
		return hexa.toString();

	}

	private static String envelope(int resultado, String dados, String nome, String codigo, String mensagem) {

		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<GeraRelatorioConciliacaoResponse xmlns=\"" + NS + "\"><GeraRelatorioConciliacaoResult>" + resultado + "</GeraRelatorioConciliacaoResult>"
				+ "<dadosResposta>" + dados + "</dadosResposta><nomeRelatorio>" + nome + "</nomeRelatorio><codigoResposta>" + codigo + "</codigoResposta>"
				+ "<mensagemResposta>" + mensagem.replace("&", "&amp;").replace("<", "&lt;") + "</mensagemResposta>"
				+ "</GeraRelatorioConciliacaoResponse></soap:Body></soap:Envelope>";

	}

}
