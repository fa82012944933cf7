/*
 * Runs one command through su: the command and an "exit" line go to the shell's stdin, then the
 * call waits for the shell to end. It returns false only when starting, writing or waiting throws,
 * so a command that fails inside the shell still gives true.
 */
package com.daldero.common;

import java.io.DataOutputStream;

public class RootUtils {
    public static boolean runAsRoot(String cmd) {
        boolean result = true;
        DataOutputStream os = null;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("su");
            os = new DataOutputStream(process.getOutputStream());
            os.writeBytes(cmd + "\n");
            os.writeBytes("exit\n");
            os.flush();
            process.waitFor();
        } catch (Exception ex) {
            result = false;
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                process.destroy();
            } catch (Exception ex) {
            }
        }
        return result;
    }
}
