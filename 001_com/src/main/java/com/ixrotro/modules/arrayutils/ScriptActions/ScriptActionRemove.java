/*
 * Implements the script action remove, which takes one element out of a script array by index and
 * stores it in a variable. It copies the array into a list, removes the element there, then clears
 * the array and pushes the remaining elements back in their original order.
 */
package com.ixrotro.modules.arrayutils.ScriptActions;

import com.ixrotro.modules.CloudScript.Info.ModuleInfo;

import java.util.ArrayList;

import net.solvato.macros.scripting.ScriptAction;
import net.solvato.macros.scripting.ScriptCore;
import net.solvato.macros.scripting.Variable;
import net.solvato.macros.scripting.api.APIVersion;
import net.solvato.macros.scripting.api.IMacro;
import net.solvato.macros.scripting.api.IMacroAction;
import net.solvato.macros.scripting.api.IReturnValue;
import net.solvato.macros.scripting.api.IScriptActionProvider;

@APIVersion(ModuleInfo.API_VERSION)
public class ScriptActionRemove extends ScriptAction
{    
    public ScriptActionRemove()
    {
        super("remove");
    }

    public boolean isThreadSafe()
    {
        return false;
    }
    
    @Override
    public IReturnValue execute(IScriptActionProvider provider, IMacro macro, IMacroAction instance, String rawParams, String[] flatParams)
    {
        final String arrayName = Variable.getValidVariableOrArraySpecifier(flatParams[0]);
        final String variableName = ScriptCore.parseVars(provider, macro, flatParams[1], false).toLowerCase();
        int rem = 0;
        
        if (flatParams.length > 2) {
        	// The optional third parameter is the index; a missing or unparsable value falls back
        	// to 0, the first element.
        	rem = ScriptCore.tryParseInt(ScriptCore.parseVars(provider, macro, flatParams[2], false).toLowerCase(), 0);
        }

        // back up current array contents
        int size = provider.getArraySize(macro, arrayName);
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < size; i++) {
        	list.add((String) provider.getArrayElement(macro, arrayName, i));
        }
        
        // remove element
        final String removed = rem >= 0 && rem < list.size() ? list.remove(rem) : null;
        
        // put remaining elements back in the array
        provider.clearArray(macro, arrayName);
        for (String element : list) {
        	provider.pushValueToArray(macro, arrayName, element);
        }
        
        // put removed element in variable
        ScriptCore.setVariable(provider, macro, variableName, removed != null ? removed : "");
        
        return null;
    }

    @Override
    public void onInit()
    {
        this.registerAction(this);
    }
}
