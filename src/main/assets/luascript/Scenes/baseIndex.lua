-- Builds a scene program: fills in the levels the program leaves out.
local baseIndex = {}

function baseIndex.program(program)
    program.levels = program.levels or {}
    for name, value in pairs(DefaultLevels) do
        if program.levels[name] == nil then program.levels[name] = value end
    end
    program.textures = program.textures or {}
    return program
end

return baseIndex
