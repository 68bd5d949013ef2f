package server;

public class ServerBase {
}
