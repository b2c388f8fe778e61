/*
 * Stand-in for the motor controller, the networked device that the app drives. The device itself
 * is not rebuilt here; this plain replacement speaks its protocol so that the app's own Client and
 * MotorClass can do their whole job on this machine.
 *
 * Listens on ::1. Per connection it reads one JSON request, writes one JSON reply, then closes:
 *   {"ReqType":"Status","StatPass":"1234"}                  -> ReqResp Status, the current state
 *   {"ReqType":"Control","ConPass":"12345","OnOff":"On"}    -> switches the motor; ReqResp Control,
 *                                                              MotStatus Updating (the contactor moves)
 * A wrong password gets a reply without the status fields.
 *
 * Run by hand: java stubs/MotorController.java <port> [statPass conPass phaseA phaseB phaseC]
 * e.g.         java stubs/MotorController.java 8080 1234 12345 On On Off
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MotorController implements Runnable {
    public final ServerSocket server;
    final String statPass, conPass;
    public volatile String motor = "Off";
    final String[] phases;

    public MotorController(int port, String statPass, String conPass, String... phases) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName("::1"));
        this.statPass = statPass;
        this.conPass = conPass;
        this.phases = phases;
    }

    public static void main(String[] args) throws IOException {
        String[] a = {"", "1234", "12345", "On", "On", "On"};
        System.arraycopy(args, 0, a, 0, Math.min(args.length, a.length));
        MotorController controller = new MotorController(Integer.parseInt(a[0]), a[1], a[2], a[3], a[4], a[5]);
        System.out.println("Motor controller stand-in on [::1]:" + controller.server.getLocalPort());
        controller.run();
    }

    /** Serves connections one after another until the socket is closed. */
    @Override
    public void run() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                String reply = reply(readRequest(socket.getInputStream()));
                socket.getOutputStream().write(reply.getBytes(StandardCharsets.UTF_8));
                socket.getOutputStream().flush();
            } catch (IOException e) {
                // the peer went away, or the server was closed: take the next connection
            }
        }
    }

    /** The request is one flat JSON object, so it ends at its first closing brace. */
    static String readRequest(InputStream in) throws IOException {
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            request.write(b);
            if (b == '}') break;
        }
        return request.toString("UTF-8");
    }

    String reply(String request) {
        String type = field(request, "ReqType");
        if ("Status".equals(type) && statPass.equals(field(request, "StatPass")))
            return state("Status", motor);
        if ("Control".equals(type) && conPass.equals(field(request, "ConPass"))) {
            motor = "On".equals(field(request, "OnOff")) ? "On" : "Off";
            return state("Control", "Updating");
        }
        return "{\"ReqResp\":\"" + (type == null ? "Error" : type) + "\",\"Error\":\"Password\"}";
    }

    String state(String resp, String motStatus) {
        return String.format("{\"ReqResp\":\"%s\",\"MotStatus\":\"%s\",\"PhA\":\"%s\",\"PhB\":\"%s\",\"PhC\":\"%s\"}",
                resp, motStatus, phases[0], phases[1], phases[2]);
    }

    static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }
}
