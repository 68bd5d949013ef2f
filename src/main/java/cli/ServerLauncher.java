/*
 * Server launcher type that adds nothing to its inherited base class.
 */
package cli;

public class ServerLauncher extends server.ServerBase {
}
