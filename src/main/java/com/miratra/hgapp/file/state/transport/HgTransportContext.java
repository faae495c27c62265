/*
 * One handler type that serves both SSH and HTTP credential requests, so a single object can be
 * given to both injectors.
 */
package com.miratra.hgapp.file.state.transport;

import norterex.HttpCredentialsHandler;
import norterex.SshCredentialsHandler;

public interface HgTransportContext extends SshCredentialsHandler, HttpCredentialsHandler {}
