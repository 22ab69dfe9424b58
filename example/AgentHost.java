// An example of the host's part, which a service's security filter does: it starts the agent, then
// hands AppSense's notifications, POSTed to /zsecagent/notification, to the agent and answers its result.
import com.adventnet.iam.security.SecurityRequestWrapper;
import com.zoho.security.agent.AppSenseAgent;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

public class AgentHost {

    public static void main(String[] args) throws Exception {
        AppSenseAgent.initialize();
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
                response.getWriter().println(AppSenseAgent.handleAppSenseNotification(new SecurityRequestWrapper(request)));
            }
        }), "/zsecagent/notification");
        Server server = new Server(Integer.parseInt(args[0]));
        server.setHandler(context);
        server.start();
        server.join();
    }
}
