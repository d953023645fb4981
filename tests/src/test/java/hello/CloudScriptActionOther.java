package hello;

import net.solvato.macros.scripting.api.APIVersion;

/** A command for another API in the same module jar: not to be registered. */
@APIVersion(18)
public class CloudScriptActionOther extends CloudScriptActionHello {
}
