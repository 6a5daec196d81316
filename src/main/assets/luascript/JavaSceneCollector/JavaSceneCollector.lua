-- Collects the Java scenes: BaseScene's constructor calls registerScene and then resetLevels.
JavaScenes = {}

DefaultLevels = { beater = 0.02, kick = 1.0, snare = 1.0, hat = 1.0, final = 1.0 }

function registerScene(scene, name)
    JavaScenes[name] = scene
end

function applyLevels(scene, levels, share)
    share = share or 1
    scene:setBeaterPowerLevel((levels.beater or DefaultLevels.beater) * share)
    scene:setKickPowerLevel(levels.kick or DefaultLevels.kick)
    scene:setSnarePowerLevel(levels.snare or DefaultLevels.snare)
    scene:setHatPowerLevel(levels.hat or DefaultLevels.hat)
    scene:setFinalScalePowerLevel(levels.final or DefaultLevels.final)
end

function resetLevels()
    for _, scene in pairs(JavaScenes) do
        applyLevels(scene, DefaultLevels)
    end
end
