/*
 * Declares the string setting that selects the SSH library: sshj by default, with jsch, sshj or
 * trilead allowed, and it takes effect without a restart.
 */
package com.miratra.dvcs.transport.ssh;

import com.miratra.core.prop.QPropDescS;
import com.miratra.core.prop.StringProp;

class SshImplPropDesc extends @QPropDescS (
		key         = "ssh.impl",
		def         = "sshj",
		options     = "jsch,sshj,trilead",
		needsRestart= false,
		desc        = "This option configures which SSH library should be used." )
StringProp
{
}
