package com.jallafen.tianxiameishi.android.push;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Keeps the push connection while the service runs: registers with the push server, then reads
 * its packets (type byte, 2-byte length, UTF-8 text) and shows each message. A lost connection is
 * retried after 30 s. state: 0 connected, 1 connecting, 2 stopped.
 */
class PushConnectThread extends Thread {

	private final PushService service;

	PushConnectThread(PushService service) {
		this.service = service;
	}

	@Override
	public void run() {
		while (service.running) {
			Socket socket = service.socket = new Socket();
			try {
				service.state = 1;
				socket.connect(new InetSocketAddress(service.pushHost, service.pushPort), 20000);
				OutputStream out = socket.getOutputStream();
				while (service.app == null) {
					Thread.sleep(100);
				}
				out.write(PushService.encodePacket(service.buildRegisterInfo()));
				out.flush();
				service.state = 0;
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (service.running) {
					in.readByte();
					byte[] payload = new byte[in.readUnsignedShort()];
					in.readFully(payload);
					if (service.running) PushService.showPushMessage(service, new String(payload, "UTF-8"));
				}
			} catch (IOException e) {
				service.state = 2;
			} catch (InterruptedException e) {
				return;
			} finally {
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				Thread.sleep(30000);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
