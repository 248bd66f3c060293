package com.sollario.teacher.model;

/**
 * Login settings holder. LoginActivity only declares a field of this type; the XMPP host, port and
 * domain come from the settings (see im.manager.XmppConnectionManager).
 */
public class LoginConfig {
}
