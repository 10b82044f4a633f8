/*
 * Requests a card reconciliation report from a SOAP service through an Axis stub and turns its
 * Base64 answer into a file on disk. The constructor stores the call parameters, requires the
 * log4j properties file and logs the settings. geraRelatorio then hashes the password, calls the
 * service and maps the result code to a text; when it accepts the answer, it writes the decoded
 * zip under the returned name, extracts it to the configured file name and deletes the zip. The
 * static helpers build paths, write, extract and delete files, hash text and strip accents, and
 * share the class logger. Callers run the constructor, geraRelatorio and finaliza in that order.
 */
import RelatoriosConciliacao.Ws_RelatoriosConciliacaoSoapStub;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.security.MessageDigest;
import java.text.Normalizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.bind.DatatypeConverter;
import javax.xml.rpc.holders.StringHolder;

import org.apache.axis.client.Service;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class ConcCrt {

	/**
	 * Shared by the instance and the static helpers; its output goes where the properties file
	 * loaded in the constructor directs it.
	 */
	public static final Logger log = Logger.getLogger("conccrt");

	private String nomeArquivo;
	private String dirArquivo;
	private String urlWS;
	private String usuarioWS;
	private String senhaWS;
	private String parametrosWS;
	/**
	 * Relative path, so the log configuration is looked up in the process's working directory.
	 */
	private String nomeArqPropLog = "WsConcCrt.properties";

	public ConcCrt(String nomeArquivo, String dirArquivo, String urlWS, String nomeUsuarioWS, String senhaUsuarioWS, String paramWS, String versao) throws Exception, InterruptedException {

		setNomeArquivo(nomeArquivo);
		setDirArquivo(dirArquivo);
		setUrlWS(urlWS);
		setUsuarioWS(nomeUsuarioWS);
		setSenhaWS(senhaUsuarioWS);
		setParametrosWS(paramWS);

		// A missing log configuration ends the whole process with status 1 before anything is
		// logged or the service is called.
		File file = new File(nomeArqPropLog);
		if (!file.exists()) {
			System.out.println("Arquivo [" + nomeArqPropLog + "] nao encontrado!");
			System.exit(1);
		}

		PropertyConfigurator.configure(nomeArqPropLog);

		log.info("");
		log.info("===============");
		log.info("Web Service Conciliacao de Cartoes - (c) Empresa Exemplo");
		log.info("Versao: " + versao);
		log.info("===============");
		// The password is not logged; only file, directory, URL, user and parameters are.
		log.info("Parametros de chamada:");
		log.info("- Arquivo = [" + getNomeArquivo() + "]");
		log.info("- Diretorio = [" + getDirArquivo() + "]");
		log.info("- URL (WS) = [" + getUrlWS() + "]");
		log.info("- Usuario (WS) = [" + getUsuarioWS() + "]");
		log.info("- Parametros (WS) = [" + getParametrosWS() + "]");

	}

	public void finaliza() {

		log.info("Finalizando");

	}

	private void setNomeArquivo(String nomeArquivo) {

		this.nomeArquivo = nomeArquivo;

	}

	private String getNomeArquivo() {

		return nomeArquivo;

	}

	private void setDirArquivo(String dirArquivo) {

		this.dirArquivo = dirArquivo;

	}

	private String getDirArquivo() {

		return dirArquivo;

	}

	private void setUrlWS(String urlDoWS) {

		this.urlWS = urlDoWS;

	}

	public String getUrlWS() {

		return urlWS;

	}

	private void setUsuarioWS(String usuWS) {

		this.usuarioWS = usuWS;

	}

	public String getUsuarioWS() {

		return usuarioWS;

	}

	private void setSenhaWS(String senWS) {

		this.senhaWS = senWS;

	}

	public String getSenhaWS() {

		return senhaWS;

	}

	private void setParametrosWS(String paramWS) {

		this.parametrosWS = paramWS;

	}

	public String getParametrosWS() {

		return parametrosWS;

	}

	/**
	 * Checked exception whose message geraRelatorio logs without the class-name prefix and without
	 * a stack trace.
	 */
	public static class ConcCrtException extends Exception {

		private static final long serialVersionUID = 1L;

		public ConcCrtException(String message) {

			super(message);

		}

	}

	public static String removerAcentos(String str) {
		// NFD splits accented letters into a base letter plus a combining mark, and the replace
		// then drops every non-ASCII char, so "usuário" becomes "usuario"; non-ASCII characters
		// with no ASCII base vanish entirely.
		return Normalizer.normalize(str, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
	}

	/**
	 * Returns the SHA-256 of the UTF-8 bytes of base as 64 lowercase hex digits; any failure is
	 * rethrown unchecked.
	 */
	public static String sha256(String base) {

		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			byte[] hash = digest.digest(base.getBytes("UTF-8"));
			StringBuffer hexString = new StringBuffer();

			for (int i = 0; i < hash.length; i++) {
				String hex = Integer.toHexString(0xff & hash[i]);
				// toHexString drops the leading zero, so byte 0x0A gives "a" and is padded to "0a"
				// to keep two digits per byte.
				if (hex.length() == 1) hexString.append('0');
				hexString.append(hex);
			}

			return hexString.toString();
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}

	}

	public static String montaCaminhoArq(String diretorioDest, String nomeArquivo) {

		// String.valueOf turns a null directory into the text "null"; with "/tmp" and "r.zip" the
		// result is "/tmp/r.zip" where the separator is "/".
		StringBuilder camArquivo = new StringBuilder(String.valueOf(diretorioDest));
		camArquivo.append(File.separator).append(nomeArquivo);
		return camArquivo.toString();

	}

	/**
	 * conteudo must be Base64 text; the decoded bytes replace any existing file of the same name.
	 */
	public static void gravaArquivo(String nomeArquivo, String diretorioDest, String conteudo) throws IOException {

		FileOutputStream fop = null;

		try {
			File file = new File(montaCaminhoArq(diretorioDest, nomeArquivo));
			log.info("Criando arquivo temporario [" + file.getAbsoluteFile() + "]");

			// Opening the stream already creates or truncates the file, so the exists check that
			// follows normally finds it present.
			fop = new FileOutputStream(file);

			if (!file.exists()) {
				file.createNewFile();
			}

			byte[] contentInBytes = DatatypeConverter.parseBase64Binary(conteudo);

			fop.write(contentInBytes);
			fop.flush();
			log.info("Arquivo temporario salvo");

		} finally {

			if (fop != null) {
				fop.close();
			}

		}

	}

	public static void excluiArquivo(String nomeArquivo, String diretorioDest) throws IOException {

		// Uses the same path rule as gravaArquivo, so the same name and directory address the file
		// written there.
		File file = new File(montaCaminhoArq(diretorioDest, nomeArquivo));
		log.info("Excluindo arquivo temporario [" + file.getAbsoluteFile() + "]");
		file.delete();
		log.info("Arquivo temporario removido");

	}

	/**
	 * arquivoOrig is looked up inside diretorioDest, so the archive and the extracted output both
	 * live in that directory.
	 */
	public static void unZip(String arquivoOrig, String diretorioDest, String arquivoDest) throws IOException {

		byte[] buffer = new byte[1024];

		log.info("Descompactando arquivo");

		File folder = new File(diretorioDest);
		log.info("  > verificando diretorio [" + folder.getAbsolutePath() + "]");
		if (!folder.exists()) {
			// mkdir creates only the last path level.
			folder.mkdir();
		}

		ZipInputStream zis = new ZipInputStream(new FileInputStream(montaCaminhoArq(diretorioDest, arquivoOrig)));
		try {
			ZipEntry ze = zis.getNextEntry();
			while (ze != null) {
				// Todas as entradas sao gravadas no mesmo arquivo de destino
				File newFile = new File(montaCaminhoArq(diretorioDest, arquivoDest));
				log.info("  > criando arquivo [" + newFile.getAbsoluteFile() + "]");
				new File(newFile.getParent()).mkdirs();

				// Each entry opens a new stream on the same path and truncates it, so after
				// several entries the file holds only the last entry's data.
				FileOutputStream fos = new FileOutputStream(newFile);
				try {
					int len;
					// read returns -1 at the end of the current entry, which ends this loop;
					// getNextEntry then moves to the next one.
					while ((len = zis.read(buffer)) > 0) {
						fos.write(buffer, 0, len);
					}
				} finally {
					if (fos != null) {
						fos.close();
					}
				}

				ze = zis.getNextEntry();
			}
			log.info("Arquivo descompactado");

		} finally {

			if (zis != null) {
				zis.closeEntry();
				zis.close();
			}

		}

	}

	/**
	 * Any exception in the exchange is logged with accents removed and rethrown to the caller.
	 */
	public void geraRelatorio() throws Exception {

		log.info("Iniciando geracao do relatorio");

		try {

			log.info("Acessando Web Service");
			URL url = new URL(getUrlWS());
			Service service = new Service();
			Ws_RelatoriosConciliacaoSoapStub relatorio = new Ws_RelatoriosConciliacaoSoapStub(url, service);
			// Axis timeout in milliseconds: 300000 is five minutes for the report call.
			relatorio.setTimeout(300000);

			// Holders receive the service's out values: Base64 report data, report name, result
			// code and message.
			StringHolder dadosResposta = new StringHolder();
			StringHolder nomeRelatorio = new StringHolder();
			StringHolder codigoResposta = new StringHolder();
			StringHolder mensagemResposta = new StringHolder();

			String descrResposta = "";
			int retorno;

			// A senha vai ao servico como SHA-256 em hexa maiusculo, aplicado duas vezes
			String senhaSHA256 = sha256(getSenhaWS());
			senhaSHA256 = senhaSHA256.toUpperCase();
			senhaSHA256 = sha256(senhaSHA256);
			senhaSHA256 = senhaSHA256.toUpperCase();

			retorno = relatorio.geraRelatorioConciliacao(getUsuarioWS(), senhaSHA256, getParametrosWS(), dadosResposta, nomeRelatorio, codigoResposta,
					mensagemResposta);

			// Codes "0" to "4" have fixed descriptions; any other code text is reported as
			// unknown.
			if (codigoResposta.value.equals("0"))
				descrResposta = "Sucesso";
			else if (codigoResposta.value.equals("1"))
				descrResposta = "Rejeicao: senha ou usu\u00e1rio invalido";
			else if (codigoResposta.value.equals("2"))
				descrResposta = "Rejeicao: parametros de consulta invalidos";
			else if (codigoResposta.value.equals("3"))
				descrResposta = "Rejeicao: CNPJ ou Grupo nao identificado na base de dados";
			else if (codigoResposta.value.equals("4"))
				descrResposta = "Erro de processamento";
			else
				descrResposta = "Erro desconhecido";

			log.info("Retorno:");
			log.info("- Retorno do Web Service = [" + retorno + "]");
			log.info("- Retorno da execucao = [" + codigoResposta.value + " - " + descrResposta + "]");
			log.info("- Mensagem de retorno = [" + removerAcentos(mensagemResposta.value) + "]");
			log.info("- Nome do relatorio = [" + nomeRelatorio.value + "]");

			// The report is saved when the int return is non-zero or the code is "0"; a return of
			// 0 with code "2" skips it. Write, extract and delete must run in this order, because
			// extraction reads the zip that the write just produced.
			if (retorno != 0 || codigoResposta.value.equals("0")) {
				gravaArquivo(nomeRelatorio.value, getDirArquivo(), dadosResposta.value);
				unZip(nomeRelatorio.value, getDirArquivo(), getNomeArquivo());
				excluiArquivo(nomeRelatorio.value, getDirArquivo());
				log.info("Relatorio gerado");
			}

		} catch (Exception e) {

			String mensagem = removerAcentos(e.toString());
			// Exact class comparison, so a subclass of ConcCrtException takes this branch and gets
			// a stack trace.
			if (e.getClass() != ConcCrtException.class) {
				log.error("ERRO: " + mensagem);
				e.printStackTrace();

			} else {
				// toString puts the class name, a colon and a space before the message, so
				// skipping the name length plus 2 leaves only the message; accent removal does not
				// shift this, since the class name is ASCII.
				mensagem = mensagem.substring(ConcCrtException.class.getName().length() + 2, mensagem.length());
				log.error("ERRO: " + mensagem);
			}

			throw e;

		}

	}

}
