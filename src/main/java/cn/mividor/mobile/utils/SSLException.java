/*
 * Checked exception whose string form is always the fixed text "ssl_error".
 */
package cn.mividor.mobile.utils;

public class SSLException extends Exception {

    @Override
    public String toString() {
        return "ssl_error";
    }
}
