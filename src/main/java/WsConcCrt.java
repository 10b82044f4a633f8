/*
 * Command-line entry point that takes the path of a properties request file and reads from it the
 * file name, directory, service URL, user, encoded password and query parameters. It decodes the
 * password with FCriptogr.descripto, deletes the request file, then drives ConcCrt through
 * construction, geraRelatorio and finaliza. A wrong argument count prints usage and returns; a
 * missing request file exits with status 1.
 */
import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.apache.axis.utils.StringUtils;

public class WsConcCrt {

	final static String VERSAO = "1.1.0 (07/02/2019)";
	static String msgTitProj = "\n===============\n" + "Web Service Conciliacao de Cartoes - (c) Empresa Exemplo\n" + "Versao: " + VERSAO + "\n===============";

	public static void main(String[] args) throws Exception {

		if (args.length != 1) {
			System.out.println(msgTitProj);
			System.out.println("Parametros invalidos: sintaxe 'WsConcCrt <nome_arquivo_solic>'\n");
		} else {

			String nomeArqSolicitacao = args[0];

			File file = new File(nomeArqSolicitacao);
			if (!file.exists()) {
				System.out.println(msgTitProj);
				System.out.println("Arquivo [" + nomeArqSolicitacao + "] nao encontrado!\n");
				System.exit(1);
			}

			Properties props = new Properties();
			FileInputStream fis = new FileInputStream(nomeArqSolicitacao);
			props.load(fis);
			fis.close();

			String nomeArquivo = props.getProperty("NOME_ARQUIVO");
			String dirArquivo = props.getProperty("DIR_ARQUIVO");
			String urlWS = props.getProperty("URL_WS");
			String nomeUsuarioWS = props.getProperty("NOME_USUARIO");
			String senhaUsuarioWS = props.getProperty("SENHA_USUARIO");
			String parametros = props.getProperty("PARAMETROS");

			FCriptogr cripto = new FCriptogr();
			senhaUsuarioWS = cripto.descripto(senhaUsuarioWS);

			senhaUsuarioWS = StringUtils.stripEnd(senhaUsuarioWS, " ");

			// O arquivo de solicitacao contem a senha e e removido apos a leitura
			file.delete();

			// Exceptions from the report call leave main after ConcCrt has logged them, so
			// finaliza runs only on success.
			ConcCrt conciliacao = new ConcCrt(nomeArquivo, dirArquivo, urlWS, nomeUsuarioWS, senhaUsuarioWS, parametros, VERSAO);
			conciliacao.geraRelatorio();
			conciliacao.finaliza();
		}

	}

}
