package norterex;

import com.miratra.core.prop.QPropDescB;

// The property is described by the annotation on the superclass type.
class ProjectStateEnabledProp
extends com.miratra.core.prop.@QPropDescB(key="projectState.enabled", def=true, alternates="project-state.enabled", desc="By default, NorteRex will populate the Journal. This may slow down the program for large repositories. To disable the scan, set the value to `false`.") BooleanProp {
}
