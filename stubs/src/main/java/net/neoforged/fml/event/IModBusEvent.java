// Stand-in for NeoForge's IModBusEvent (marks events posted on a mod's own bus), which cannot be downloaded here.
package net.neoforged.fml.event;

public interface IModBusEvent {
}
