# Hands hg the HTTP credentials the program holds: on an authentication request it runs
# <norterex.java> -cp <norterex.classpath> <norterex.mainClass> get <url> (ShHttpMain), which prints user and password;
# when hg asks again for the same URL the credentials failed and "fail <url>" is sent first.
import subprocess

from mercurial import extensions, pycompat, url


def _helper(ui, command, uri):
    java = ui.config(b'norterex', b'java')
    classpath = ui.config(b'norterex', b'classpath')
    mainclass = ui.config(b'norterex', b'mainClass')
    args = [pycompat.fsdecode(a) for a in (java, b'-cp', classpath, mainclass, command, uri)]
    proc = subprocess.run(args, stdout=subprocess.PIPE)
    lines = proc.stdout.decode('utf-8').splitlines()
    if proc.returncode != 0 or len(lines) < 2:
        return None, None
    return pycompat.bytestr(lines[0]), pycompat.bytestr(lines[1])


def _find_user_password(orig, self, realm, authuri):
    user, passwd = self.passwddb.find_user_password(realm, authuri)
    if user and passwd:
        return user, passwd
    asked = getattr(self, '_norterex_asked', set())
    self._norterex_asked = asked
    if authuri in asked:
        _helper(self.ui, b'fail', authuri)
    asked.add(authuri)
    user, passwd = _helper(self.ui, b'get', authuri)
    if user is None:
        return orig(self, realm, authuri)
    return user, passwd


def uisetup(ui):
    extensions.wrapfunction(url.passwordmgr, 'find_user_password', _find_user_password)
