package norterex;

// the links (documentation, statistics file) of the usage statistics consent text
final class ConsentLinkListener extends LinkHandler {
}
