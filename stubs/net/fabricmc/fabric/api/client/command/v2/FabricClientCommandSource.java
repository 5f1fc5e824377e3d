// Stand-in for Fabric API's client command source: feedback is a chat line.
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.network.chat.Component;

public class FabricClientCommandSource {
	public void sendFeedback(Component message) {
		System.out.println(message);
	}
}
