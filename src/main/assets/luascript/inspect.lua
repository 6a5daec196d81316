-- Turns a Lua value into readable text; tables are shown with their keys, nested tables up to
-- depth levels deep.
local function inspect(value, depth)
    depth = depth or 3
    if type(value) == "string" then
        return string.format("%q", value)
    end
    if type(value) ~= "table" then
        return tostring(value)
    end
    if depth == 0 then
        return "{...}"
    end
    local keys = {}
    for key in pairs(value) do
        table.insert(keys, key)
    end
    table.sort(keys, function(a, b)
        if type(a) == "number" and type(b) == "number" then return a < b end
        return tostring(a) < tostring(b)
    end)
    local parts = {}
    for _, key in ipairs(keys) do
        if type(key) == "number" and key >= 1 and key <= #value and math.floor(key) == key then
            table.insert(parts, inspect(value[key], depth - 1))
        else
            table.insert(parts, tostring(key) .. " = " .. inspect(value[key], depth - 1))
        end
    end
    return "{" .. table.concat(parts, ", ") .. "}"
end

return inspect
