/*
 * Stand-in for WeChat Pay's unified order service (WXPay.UNIFIED_ORDER_URL), which can't be had
 * here. It takes the order XML that WXPay posts, checks its MD5 signature with
 * WxConstants.API_KEY and its total_fee (a whole number of fen, at least 1), and answers as the
 * service does: return_code/result_code SUCCESS with a prepay_id made from the order, or FAIL
 * with the reason. It never takes a payment.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.talneza.jssz.phone.wxpay.WXPay;
import com.talneza.weixinsdk.WxConstants;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WxPayServer {

    private static String sBase;

    /**
     * Starts the server once and points WXPay at it (wxpay.unifiedorder); returns its base URL.
     */
    public static synchronized String start() throws IOException {
        if (sBase == null) {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/pay/unifiedorder", WxPayServer::unifiedOrder);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
            sBase = "http://127.0.0.1:" + server.getAddress().getPort();
        }
        System.setProperty("wxpay.unifiedorder", sBase + "/pay/unifiedorder");
        return sBase;
    }

    private static void unifiedOrder(HttpExchange exchange) throws IOException {
        Map<String, String> answer = new TreeMap<>();
        Map<String, String> order;
        try (InputStream in = exchange.getRequestBody()) {
            order = parse(in);
        } catch (Exception e) {
            order = null;
        }
        // Only the signature is checked, always as MD5. The real service also accepts sign_type
        // HMAC-SHA256, and it rejects orders that lack fields such as out_trade_no or notify_url.
        if (order == null || order.get("sign") == null || !order.get("sign").equals(sign(order))) {
            answer.put("return_code", "FAIL");
            answer.put("return_msg", order == null ? "XML_FORMAT_ERROR" : "SIGNERROR");
        } else {
            answer.put("return_code", "SUCCESS");
            answer.put("return_msg", "OK");
            answer.put("appid", order.get("appid"));
            answer.put("mch_id", order.get("mch_id"));
            answer.put("trade_type", order.get("trade_type"));
            String fee = order.get("total_fee");
            if (fee == null || !fee.matches("[1-9][0-9]*")) {
                answer.put("result_code", "FAIL");
                answer.put("err_code", "PARAM_ERROR");
                answer.put("err_code_des", "total_fee " + fee);
            } else {
                answer.put("result_code", "SUCCESS");
                // The order's own signature covers all its fields, so each order gets its own id.
                answer.put("prepay_id", "wx" + order.get("sign").substring(0, 28).toLowerCase());
            }
        }
        // The reply carries no nonce_str or sign, unlike the real service, which signs what it
        // returns.
        byte[] body = WXPay.toXml(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * The children of the root element as name to text.
     */
    private static Map<String, String> parse(InputStream in) throws Exception {
        Map<String, String> map = new TreeMap<>();
        NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                .getDocumentElement().getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                map.put(node.getNodeName(), node.getTextContent());
            }
        }
        return map;
    }

    /**
     * WeChat Pay's MD5 signature: non-empty fields but sign, by name, as k=v&..., &key=API_KEY,
     * in upper-case hex.
     */
    private static String sign(Map<String, String> fields) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(fields).entrySet()) {
            if (!entry.getKey().equals("sign") && !entry.getValue().isEmpty()) {
                sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
        }
        sb.append("key=").append(WxConstants.API_KEY);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
