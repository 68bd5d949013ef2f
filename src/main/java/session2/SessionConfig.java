package session2;

import app.workflow.SourceNode;

import java.util.List;

public interface SessionConfig {
	
	List getEndpoints();

	Endpoint getPrimaryEndpoint();

	List getBackupEndpoints();

	int getTimeout();

	SourceNode getStore();

	Transport getTransport();
	
	SessionRole getRole();

	void setTimeout(int timeout);
	
	void setStore(SourceNode store);

}
