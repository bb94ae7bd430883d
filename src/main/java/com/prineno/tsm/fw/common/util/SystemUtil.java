/*
 * Supplies the local date and a MAC address string. getMacAddress tries the interface bound to the
 * local host address first, then scans all interfaces in index order, and formats the bytes as
 * dashed upper-case hex. Every lookup failure is absorbed, so it never throws.
 */
package com.prineno.tsm.fw.common.util;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 本机信息：当前日期和网卡 MAC 地址（许可证条件码及校验使用）
 */
public class SystemUtil {

    /**
     * 当前日期 yyyy-MM-dd（与 TimeUtil.DiffDate 的格式一致）
     */
    public static String getCurDate() {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe, and
        // the default time zone decides which day is current.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /**
     * 本机 MAC 地址，大写十六进制以 "-" 分隔，如 "00-1A-2B-3C-4D-5E"；取不到时返回 ""。
     * 先取本机主机名对应的网卡，没有则按网卡序号取第一块有硬件地址的非回环、非虚拟网卡。
     */
    public static String getMacAddress() {
        byte[] mac = null;
        try {
            // Resolution or lookup failures here are swallowed and lead to the fallback scan.
            NetworkInterface ni = NetworkInterface.getByInetAddress(InetAddress.getLocalHost());
            if (ni != null && !ni.isLoopback()) {
                mac = ni.getHardwareAddress();
            }
        } catch (Exception e) {
            mac = null;
        }

        try {
            if (mac == null || mac.length == 0) {
                List<NetworkInterface> list = Collections.list(NetworkInterface.getNetworkInterfaces());
                // Sorting by index keeps the choice stable when several adapters qualify.
                Collections.sort(list, new Comparator<NetworkInterface>() {
                    public int compare(NetworkInterface a, NetworkInterface b) {
                        return a.getIndex() - b.getIndex();
                    }
                });
                for (NetworkInterface ni : list) {
                    if (ni.isLoopback() || ni.isVirtual()) {
                        continue;
                    }
                    byte[] addr = ni.getHardwareAddress();
                    if (addr != null && addr.length > 0) {
                        mac = addr;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An empty address array also ends as "", since the loop below appends nothing.
        if (mac == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mac.length; i++) {
            if (i > 0) {
                sb.append('-');
            }
            // Masking maps signed bytes to 0..255, so byte -1 prints as FF.
            sb.append(String.format("%02X", mac[i] & 0xFF));
        }
        return sb.toString();
    }
}
