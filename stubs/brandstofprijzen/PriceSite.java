// Stand-in for the fuel-price site www.brandstofprijzen.info, which no machine here reaches: serves
// /brandstofprijzen-europa.php on loopback port 80, made from a file of lines name;petrol;diesel;lpg.
// Run by itself: java stubs/brandstofprijzen/PriceSite.java stubs/prices.txt
package brandstofprijzen;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class PriceSite
{
    public static HttpServer start(final Path prices) throws IOException
    {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
        server.createContext("/brandstofprijzen-europa.php", exchange ->
        {
            //each country's name on one line, its petrol, diesel and LPG prices on the next three
            StringBuilder page = new StringBuilder("<html><body><table>\n");
            for (String line : Files.readAllLines(prices, StandardCharsets.UTF_8))
            {
                String[] fields = line.split(";");
                page.append("<tr><td>").append(fields[0]).append("</td>\n");
                for (int i = 1; i < fields.length; i++)
                {
                    page.append("<td>&euro; ").append(fields[i]).append("&nbsp;</td>\n");
                }
                page.append("</tr>\n");
            }
            byte[] body = page.append("</table></body></html>\n").toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody())
            {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException
    {
        start(Paths.get(args[0]));
        System.out.println("Serving http://www.brandstofprijzen.info/brandstofprijzen-europa.php from " + args[0]);
    }
}
