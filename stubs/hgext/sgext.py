# Stand-in for the maker's Mercurial extension: the commands sgbranches, sggetcommitinfo, sggetkind and sgextensions
# that the program runs (BranchList, CommitInfoLoader, FileKinds, EnabledExtensions), one token per output line.
from mercurial import extensions, registrar, scmutil
from mercurial.node import hex, nullrev

cmdtable = {}
command = registrar.command(cmdtable)


def _line(ui, value):
    ui.write(b'%s\n' % (value if isinstance(value, bytes) else (b'%d' % value)))


def writecommit(ui, ctx):
    """One commit record as the log style template (hgext/log.style) prints it."""
    parents = ctx.parents()
    _line(ui, b'commit')
    _line(ui, ctx.rev())
    _line(ui, ctx.hex())
    for i in (0, 1):
        p = parents[i] if i < len(parents) else None
        _line(ui, p.rev() if p is not None else nullrev)
        _line(ui, p.hex() if p is not None else b'0' * 40)
    _line(ui, ctx.user())
    _line(ui, b'%d %d' % ctx.date())
    _line(ui, b'branch ' + ctx.branch())
    for tag in ctx.tags():
        _line(ui, b'tag ' + tag)
    for bookmark in ctx.bookmarks():
        _line(ui, b'bookmark ' + bookmark)
    _line(ui, b'.')


@command(b'sgbranches', [], b'hg sgbranches')
def sgbranches(ui, repo):
    """heads (working-directory parents), current branch, branches with their heads, tags and bookmarks"""
    parents = [p for p in repo[None].parents() if p.rev() != nullrev]
    _line(ui, b'heads')
    _line(ui, len(parents))
    for p in parents:
        _line(ui, p.hex())
    _line(ui, b'currentbranch')
    _line(ui, repo.dirstate.branch())

    topoheads = set(repo.heads())
    branchmap = repo.branchmap()
    names = sorted(branchmap.keys() if hasattr(branchmap, 'keys') else [b for b, _h, _t, _c in branchmap.iterbranches()])
    _line(ui, b'branches')
    _line(ui, len(names))
    for name in names:
        heads = [repo[n] for n in branchmap.branchheads(name, closed=True)]
        tiprev = max(h.rev() for h in heads)
        _line(ui, name)
        _line(ui, len(heads))
        _line(ui, tiprev)
        for h in heads:
            _line(ui, h.rev())
            _line(ui, h.hex())
            _line(ui, b'closed' if h.closesbranch() else b'open')
            _line(ui, b'active' if h.node() in topoheads else b'inactive')
            _line(ui, tiprev)

    tags = [(name, node) for name, node in repo.tagslist()]
    _line(ui, b'tags')
    _line(ui, len(tags))
    for name, node in tags:
        _line(ui, name)
        _line(ui, repo[node].rev())
        _line(ui, hex(node))
        _line(ui, b'local' if repo.tagtype(name) == b'local' else b'global')

    _line(ui, b'activebookmark')
    _line(ui, repo._activebookmark or b'')
    marks = sorted(repo._bookmarks.items())
    _line(ui, b'bookmarks')
    _line(ui, len(marks))
    for name, node in marks:
        rev = repo[node].rev()
        _line(ui, name)
        _line(ui, rev)
        _line(ui, hex(node))
        _line(ui, rev)


@command(b'sggetcommitinfo', [], b'hg sggetcommitinfo FILE')
def sggetcommitinfo(ui, repo, keysfile):
    """one commit record for each revision number or hash listed in FILE"""
    with open(keysfile, 'rb') as f:
        keys = [k.strip() for k in f.read().splitlines() if k.strip()]
    for key in keys:
        writecommit(ui, scmutil.revsingle(repo, key))


@command(b'sggetkind', [], b'hg sggetkind REV PATH')
def sggetkind(ui, repo, rev, path):
    """"file", "directory" or "none" for PATH at REV"""
    ctx = scmutil.revsingle(repo, rev)
    path = path.strip(b'/')
    if path in ctx:
        kind = b'file'
    elif path == b'' or ctx.manifest().hasdir(path):
        kind = b'directory'
    else:
        kind = b'none'
    _line(ui, kind)


@command(b'sgextensions', [], b'hg sgextensions', optionalrepo=True)
def sgextensions(ui, repo=None):
    """the names of the enabled extensions, one a line"""
    for name, _module in extensions.extensions(ui):
        _line(ui, name)
