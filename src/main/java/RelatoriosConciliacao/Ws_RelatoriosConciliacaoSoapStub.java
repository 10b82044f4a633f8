/*
 * Calls the GeraRelatorioConciliacao SOAP operation through Apache Axis 1 as a document/literal
 * wrapped request. Each call to geraRelatorioConciliacao builds and configures a fresh Call. It
 * sends the three string inputs in order and copies the four string outputs from the response into
 * the caller's holders. It returns the integer result element.
 */
package RelatoriosConciliacao;

import java.net.URL;
import java.rmi.RemoteException;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;
import javax.xml.rpc.ServiceException;
import javax.xml.rpc.holders.StringHolder;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Call;
import org.apache.axis.client.Stub;
import org.apache.axis.constants.Style;
import org.apache.axis.constants.Use;
import org.apache.axis.encoding.XMLType;

// Cliente do Web Service Ws_RelatoriosConciliacao (porta Ws_RelatoriosConciliacaoSoap): SOAP 1.1, document/literal wrapped
public class Ws_RelatoriosConciliacaoSoapStub extends Stub {

	/**
	 * Namespace shared by the SOAPAction, the operation name and every parameter and result QName,
	 * so the output lookups below must use these same QNames.
	 */
	private static final String NS = "http://tempuri.org/";

	/**
	 * The constructor only stores the endpoint and service; _createCall later builds each Call
	 * from this service, and the endpoint is set on every Call.
	 */
	public Ws_RelatoriosConciliacaoSoapStub(URL endpointURL, javax.xml.rpc.Service service) {

		this.cachedEndpoint = endpointURL;
		this.service = service;

	}

	public int geraRelatorioConciliacao(String usuario, String senha, String parametros, StringHolder dadosResposta, StringHolder nomeRelatorio,
			StringHolder codigoResposta, StringHolder mensagemResposta) throws RemoteException {

		Call call;
		try {
			// A new Call per invocation keeps the configuration from leaking between calls; the
			// ServiceException is wrapped in AxisFault, a RemoteException, to fit the throws
			// clause.
			call = _createCall();
		} catch (ServiceException e) {
			throw new AxisFault("Falha ao criar a chamada", e);
		}
		call.setTargetEndpointAddress(cachedEndpoint);
		call.setTimeout(cachedTimeout);
		call.setUseSOAPAction(true);
		// NS already ends with a slash, so the operation name is appended with no separator.
		call.setSOAPActionURI(NS + "GeraRelatorioConciliacao");
		call.setOperationStyle(Style.WRAPPED);
		call.setOperationUse(Use.LITERAL);
		call.setOperationName(new QName(NS, "GeraRelatorioConciliacao"));
		// The declaration order of the IN parameters must match the invoke argument array:
		// usuario, senha, parametros.
		for (String nome : new String[] { "usuario", "senha", "parametros" })
			call.addParameter(new QName(NS, nome), XMLType.XSD_STRING, String.class, ParameterMode.IN);
		// OUT parameters are not passed to invoke; Axis reads them from the response into
		// getOutputParams, keyed by QName.
		for (String nome : new String[] { "dadosResposta", "nomeRelatorio", "codigoResposta", "mensagemResposta" })
			call.addParameter(new QName(NS, nome), XMLType.XSD_STRING, String.class, ParameterMode.OUT);
		call.setReturnType(XMLType.XSD_INT, Integer.class);
		call.setReturnQName(new QName(NS, "GeraRelatorioConciliacaoResult"));

		Object retorno = call.invoke(new Object[] { usuario, senha, parametros });

		Map<?, ?> saida = call.getOutputParams();
		dadosResposta.value = (String) saida.get(new QName(NS, "dadosResposta"));
		nomeRelatorio.value = (String) saida.get(new QName(NS, "nomeRelatorio"));
		codigoResposta.value = (String) saida.get(new QName(NS, "codigoResposta"));
		mensagemResposta.value = (String) saida.get(new QName(NS, "mensagemResposta"));
		// If the result element yields null, this unboxing throws NullPointerException.
		return ((Integer) retorno).intValue();

	}

}
