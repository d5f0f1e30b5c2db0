/*
 * Gets the current time from an NTP server in one UDP exchange. requestTime sends a 48-byte client
 * packet holding the local send time, reads the reply into the same buffer, and works out the
 * server time from four timestamps. getNtpTime returns the result of the last successful call.
 * Timestamps travel as 32-bit seconds since 1900 plus a 32-bit binary fraction, and writeTimeStamp
 * and readTimeStamp convert between that and Java milliseconds.
 */
package com.belritix.smartmansions.utils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Asks an NTP server for the current time with one SNTP request (RFC 4330).
 */
public class SntpClient {
    private static final String TAG = "SntpClient";
    private static final int NTP_PORT = 123;
    private static final int NTP_PACKET_SIZE = 48;
    private static final int NTP_VERSION = 3;
    private static final int NTP_MODE_CLIENT = 3;
    private static final int ORIGINATE_TIME_OFFSET = 24;
    private static final int RECEIVE_TIME_OFFSET = 32;
    private static final int TRANSMIT_TIME_OFFSET = 40;
    // Seconds from 1900-01-01 (NTP) to 1970-01-01 (Java)
    private static final long OFFSET_1900_TO_1970 = 2208988800L;

    /**
     * Stays 0 until a request succeeds, and keeps its previous value after a failed one.
     */
    private long mNtpTime;

    /**
     * @param host server name, optionally followed by ":port" (port 123 otherwise)
     * @return true when the server answered; the time is then read with getNtpTime()
     */
    public boolean requestTime(String host, int timeoutMs) {
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            socket.setSoTimeout(timeoutMs);
            int port = NTP_PORT;
            String name = host;
            int colon = host.lastIndexOf(':');
            // Only a colon after the first character splits off a port, as in "host:1123". A port
            // that does not parse lands in the catch and returns false.
            if (colon > 0) {
                name = host.substring(0, colon);
                port = Integer.parseInt(host.substring(colon + 1));
            }
            InetAddress address = InetAddress.getByName(name);
            byte[] buffer = new byte[NTP_PACKET_SIZE];
            // Byte 0 holds mode 3 in its low three bits and version 3 in bits 3 to 5, which gives
            // 27.
            buffer[0] = NTP_MODE_CLIENT | (NTP_VERSION << 3);
            long requestTime = System.currentTimeMillis();
            writeTimeStamp(buffer, TRANSMIT_TIME_OFFSET, requestTime);
            socket.send(new DatagramPacket(buffer, buffer.length, address, port));

            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);
            long responseTime = System.currentTimeMillis();
            // The server copies our transmit timestamp into the originate field of its reply, so
            // this reads back requestTime.
            long originateTime = readTimeStamp(buffer, ORIGINATE_TIME_OFFSET);
            long receiveTime = readTimeStamp(buffer, RECEIVE_TIME_OFFSET);
            long transmitTime = readTimeStamp(buffer, TRANSMIT_TIME_OFFSET);
            // Offset of the server clock against ours, with the network delay taken out
            long clockOffset = ((receiveTime - originateTime) + (transmitTime - responseTime)) / 2;
            // Example: with originate 1000, receive 1600, transmit 1610 and response 1030 ms, the
            // offset is (600 + 580) / 2 = 590, so the stored time is 1620.
            mNtpTime = responseTime + clockOffset;
            FileLog.d(TAG, "NTP time from " + host + ", clock offset " + clockOffset + " ms");
            return true;
        } catch (Exception e) {
            FileLog.d(TAG, "NTP request to " + host + " failed: " + e);
            return false;
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }

    /**
     * @return the time of the last answer in milliseconds since 1970-01-01 UTC
     */
    public long getNtpTime() {
        return mNtpTime;
    }

    private long read32(byte[] buffer, int offset) {
        return ((buffer[offset] & 0xFFL) << 24) | ((buffer[offset + 1] & 0xFFL) << 16)
                | ((buffer[offset + 2] & 0xFFL) << 8) | (buffer[offset + 3] & 0xFFL);
    }

    private long readTimeStamp(byte[] buffer, int offset) {
        long seconds = read32(buffer, offset);
        long fraction = read32(buffer, offset + 4);
        // The fraction is scaled from units of 2^-32 s to milliseconds, so 0x80000000 gives
        // (0x80000000 * 1000) >>> 32 = 500.
        return (seconds - OFFSET_1900_TO_1970) * 1000 + ((fraction * 1000L) >>> 32);
    }

    private void writeTimeStamp(byte[] buffer, int offset, long time) {
        long seconds = time / 1000L + OFFSET_1900_TO_1970;
        // For 1500 ms, seconds is 1 plus the epoch offset and the fraction is 500 * 2^32 / 1000 =
        // 0x80000000.
        long fraction = (time % 1000L) * 0x100000000L / 1000L;
        for (int i = 0; i < 4; i++) {
            // Writes each 32-bit half big-endian, most significant byte first, matching read32.
            buffer[offset + i] = (byte) (seconds >> (24 - 8 * i));
            buffer[offset + 4 + i] = (byte) (fraction >> (24 - 8 * i));
        }
    }
}
